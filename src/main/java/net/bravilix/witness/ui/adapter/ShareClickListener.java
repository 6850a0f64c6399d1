/*
 * Click handler for one share button in TopicAdapter's share row. It holds a share type code and,
 * on each click, shares the adapter's current topic through the adapter's shareHelper.
 */
package net.bravilix.witness.ui.adapter;

import android.app.Activity;
import android.view.View;

import net.bravilix.witness.util.ShareTarget;

public class ShareClickListener implements View.OnClickListener {

	final TopicAdapter adapter;
	int shareType;

	public ShareClickListener(TopicAdapter adapter, int shareType) {
		this.adapter = adapter;
		this.shareType = shareType;
	}

	@Override
	public void onClick(View v) {
		// The target and topic are read when the click happens, not when the listener is built, so
		// a topic replaced by setTopic after binding is the one shared.
		ShareTarget target = adapter.shareHelper.getTarget(adapter.context, shareType);
		// The adapter's context is cast to Activity, so the adapter must be built with an Activity
		// context or this click throws ClassCastException.
		adapter.shareHelper.share((Activity) adapter.context, target, adapter.topic);
	}

}
