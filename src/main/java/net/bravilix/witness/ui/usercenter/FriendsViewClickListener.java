/*
 * Opens FriendListActivity for the user captured at bind time, passing that user's id as the "uid"
 * extra. It starts from the owning view's activity field as read at click time.
 */
package net.bravilix.witness.ui.usercenter;

import android.content.Intent;
import android.view.View;

import net.bravilix.witness.protocol.json_obj.UserInfo;
import net.bravilix.witness.ui.activity.FriendListActivity;

class FriendsViewClickListener implements View.OnClickListener {
	final FriendsView panel;

	final UserInfo userInfo;

	FriendsViewClickListener(FriendsView friendsView, UserInfo userInfo) {
		this.panel = friendsView;
		this.userInfo = userInfo;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(panel.activity,
				FriendListActivity.class);
		intent.putExtra("uid", userInfo.getUserid());
		panel.activity.startActivity(intent);
	}
}
