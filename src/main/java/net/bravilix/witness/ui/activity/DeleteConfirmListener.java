/*
 * Handles the confirm button of the remove-from-favorites dialog. It shows a loading state on the
 * host activity and sends the topic's tid to the favorite-delete URL, with the owning fragment as
 * the response handler, whose onResponse then hides the loading state and drops the topic from its
 * list.
 */
package net.bravilix.witness.ui.activity;

import android.content.DialogInterface;

import net.bravilix.witness.R;
import net.bravilix.witness.data.message.NetworkTask;
import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.TopicFavAddRequest;
import net.bravilix.witness.protocol.bean.TopicFavAddResponse;
import net.bravilix.witness.protocol.json_obj.TopicLite1;
import net.bravilix.witness.util.LoadingActivity;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

	final MyCollectionActivity owner;
	final TopicLite1 lite;

	DeleteConfirmListener(MyCollectionActivity owner, TopicLite1 lite) {
		this.owner = owner;
		this.lite = lite;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		((LoadingActivity) owner.getActivity()).showLoading(R.string.deleting);
		TopicFavAddRequest request = new TopicFavAddRequest();
		request.setTid(lite.getTid());
		NetworkTask task = new NetworkTask(ServerConfig.getUrlTopicFavDel(), request, TopicFavAddResponse.class, owner);
		task.execute();
	}
}
