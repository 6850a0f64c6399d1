/*
 * Opens MyTieziActivity for the section's user, passing the id, display avatar and nickname. It
 * reads panel.userInfo at click time, so it always uses the latest bind.
 */
package net.bravilix.witness.ui.usercenter;

import android.content.Intent;
import android.view.View;

import net.bravilix.witness.ui.activity.MyTieziActivity;

class TopicClickListener implements View.OnClickListener {
	final SubjectsView panel;

	TopicClickListener(SubjectsView subjectsView) {
		this.panel = subjectsView;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(panel.activity,
				MyTieziActivity.class);
		intent.putExtra("uid", panel.userInfo.getUserid());
		intent.putExtra("avatar", panel.userInfo
				.getAvatarDisplay());
		intent.putExtra("nickname", panel.userInfo.getNickname());
		panel.activity.startActivity(intent);
	}
}
