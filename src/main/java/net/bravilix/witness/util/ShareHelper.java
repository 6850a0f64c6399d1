/*
 * Maps a share type number to a ShareTarget, then sends a topic through ShareClient and reports
 * the outcome in a toast.
 */
package net.bravilix.witness.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import net.bravilix.witness.R;
import net.bravilix.witness.protocol.json_obj.Topic;
import share.ShareClient;

/**
 * Shares a topic (title, first text, cover) through the share services.
 */
public class ShareHelper {

	public void init(Context context) {
	}

	public ShareTarget getTarget(Context context, int type) {
		// Only types 2, 3 and 4 have targets; any other type returns null.
		switch (type) {
		case 2:
			return new ShareTarget("qzone");
		case 3:
			return new ShareTarget("weibo");
		case 4:
			return new ShareTarget("moments");
		}
		return null;
	}

	public void share(Activity activity, ShareTarget target, Topic topic) {
		// Only the first content entry's text is shared; with null or empty contents the text is
		// an empty string.
		String text = topic.getContents() == null || topic.getContents().isEmpty() ? "" : topic.getContents().get(0)
				.getContent();
		int result = new ShareClient(target.platform).share(activity, topic.getTitle(), text, null, topic.getCover());
		// Any result other than ShareClient.OK shows the failure toast.
		Toast.makeText(activity, result == ShareClient.OK ? R.string.share_success : R.string.share_fail,
				Toast.LENGTH_SHORT).show();
	}
}
