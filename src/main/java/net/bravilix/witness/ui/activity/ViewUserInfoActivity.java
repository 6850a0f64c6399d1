/*
 * Loads one user's profile from the server once in initViews. When the reply arrives, onResponse
 * fills the content area, records the user in FriendManager and unlocks the three action buttons.
 * The fetched UserInfo is the one piece of state that updateButtons and onClick read.
 * changeRelation edits it in place after each change the server accepts, so the buttons follow it.
 * The follow, block and chat buttons stay disabled until a good reply, so their clicks never reach
 * a null userInfo.
 */
package net.bravilix.witness.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenlevo.utils.annotation.BindView;
import com.fenlevo.utils.annotation.LayoutRes;

import net.bravilix.witness.R;
import net.bravilix.witness.data.ResponseHandler;
import net.bravilix.witness.data.SessionHandler;
import net.bravilix.witness.data.db.bean.Friend;
import net.bravilix.witness.data.manager.FriendManager;
import net.bravilix.witness.data.message.NetworkTask;
import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.ChangeFriendListRequest;
import net.bravilix.witness.protocol.bean.ChangeFriendListResponse;
import net.bravilix.witness.protocol.bean.GetUserInfoRequest;
import net.bravilix.witness.protocol.bean.GetUserInfoResponse;
import net.bravilix.witness.protocol.bean.Response;
import net.bravilix.witness.protocol.json_obj.UserInfo;
import net.bravilix.witness.ui.base.BaseActivity;
import net.bravilix.witness.ui.usercenter.UserCenterList;

/**
 * Another user's profile (extra "uid"), read with user/view and shown like the profile tab, with
 * follow/unfollow, block and chat. From a chat ("from_chat") the chat button goes back to it.
 */
@LayoutRes(layoutId = R.layout.activity_view_user_info)
public class ViewUserInfoActivity extends BaseActivity implements ResponseHandler {

	@BindView(viewId = R.id.back, clickable = true)
	View backButton;
	@BindView(viewId = R.id.title_text)
	TextView titleText;
	@BindView(viewId = R.id.content)
	ViewGroup contentView;
	@BindView(viewId = R.id.follow, clickable = true)
	Button followButton;
	@BindView(viewId = R.id.block, clickable = true)
	Button blockButton;
	@BindView(viewId = R.id.chat, clickable = true)
	Button chatButton;

	/**
	 * Read from the "uid" extra; it is 0 when the extra is absent, and that 0 is then sent as the
	 * requested user id.
	 */
	long uid;
	/**
	 * Null until a successful reply; updateButtons and the follow branch of onClick read it
	 * without a check.
	 */
	UserInfo userInfo;

	@Override
	protected void initViews() {
		uid = getIntent().getLongExtra("uid", 0);
		titleText.setText(R.string.view_user_title);
		// Disabled until the profile arrives, because their click handlers read userInfo.
		followButton.setEnabled(false);
		blockButton.setEnabled(false);
		chatButton.setEnabled(false);
		GetUserInfoRequest request = new GetUserInfoRequest();
		request.setUserid(uid);
		new NetworkTask(ServerConfig.getUrlGetUserInfo(), request, GetUserInfoResponse.class, this).execute();
	}

	@Override
	public void onResponse(int type, Object request, Object response) {
		GetUserInfoResponse resp = (GetUserInfoResponse) response;
		// Success needs a non-null reply, result code 100 and a user; anything else only shows a
		// toast and leaves the buttons disabled.
		if (resp == null || resp.getResult() != 100 || resp.getUserinfo() == null) {
			showToast(R.string.view_user_load_fail);
			return;
		}
		userInfo = resp.getUserinfo();
		titleText.setText(userInfo.getNickname());
		new UserCenterList(this, getLayoutInflater(), contentView, userInfo);

		// ChatActivity opens only for a user FriendManager knows.
		Friend friend = new Friend();
		friend.setUid(uid);
		friend.setNickname(userInfo.getNickname());
		friend.setAvatar(userInfo.getAvatarDisplay());
		friend.setType(userInfo.getRelation());
		// A missing blacklist flag counts as 0, meaning not blocked.
		friend.setBlack(userInfo.getBlacklist() == null ? 0 : userInfo.getBlacklist());
		FriendManager.getInstance().addFriend(friend);

		followButton.setEnabled(true);
		blockButton.setEnabled(true);
		chatButton.setEnabled(true);
		// Runs only after userInfo is set, since it reads relation and blacklist from it.
		updateButtons();
	}

	void updateButtons() {
		// The follow bit of relation picks the label: when it is set the button offers unfollow,
		// when it is clear it offers follow.
		followButton.setText((userInfo.getRelation() & Friend.Type.TYPE_FOLLOWING.value) != 0
				? R.string.view_user_unfollow : R.string.view_user_follow);
		// Null or 0 leaves the button visible, while any other value, such as the 1 set after
		// blocking, hides it, so a blocked user cannot be blocked again from here.
		blockButton.setVisibility(userInfo.getBlacklist() != null && userInfo.getBlacklist() != 0 ? View.GONE
				: View.VISIBLE);
	}

	/**
	 * Changes one relation on the server, then in FriendManager and in the shown user.
	 */
	void changeRelation(final int relationType, final int action) {
		ChangeFriendListRequest request = new ChangeFriendListRequest();
		request.setType(relationType);
		request.setAction(action);
		request.setUid(uid);
		// The reply handler dismisses the dialog first, whether or not the change worked.
		showProgressDialog(0);
		new NetworkTask(ServerConfig.getUrlModifyFriend(), request, ChangeFriendListResponse.class,
				new ResponseHandler() {

					@Override
					public void onResponse(int type, Object sent, Object received) {
						dismissProgressDialog();
						Response response = (Response) received;
						// On failure the local state is left as it was, and the error shows the
						// server's result, or 0 when no reply came.
						if (response == null || response.getResult() != 100) {
							SessionHandler.showError(ViewUserInfoActivity.this, type,
									response == null ? 0 : response.getResult());
							return;
						}
						// FriendManager and then userInfo change only after the server has
						// accepted the change.
						FriendManager.getInstance().updateRelation(relationType, action, uid, null);
						// Blocking also drops the follow bit: a followed user blocked here shows
						// Follow again and the block button hides.
						if (relationType == Friend.Type.TYPE_BLACK_LIST.value) {
							userInfo.setBlacklist(1);
							userInfo.setRelation(userInfo.getRelation() & ~Friend.Type.TYPE_FOLLOWING.value);
						} else if (action == ChangeFriendListRequest.Action.ADD.value) {
							// Adding any other relation clears the blacklist flag, so the block
							// button shows again.
							userInfo.setRelation(userInfo.getRelation() | relationType);
							userInfo.setBlacklist(0);
						} else {
							// Removal clears only this relation's bit and leaves the blacklist
							// flag as it is.
							userInfo.setRelation(userInfo.getRelation() & ~relationType);
						}
						updateButtons();
					}
				}).execute();
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		} else if (v == followButton) {
			boolean following = (userInfo.getRelation() & Friend.Type.TYPE_FOLLOWING.value) != 0;
			// Works as a toggle: a followed user gets DELETE and anyone else gets ADD.
			changeRelation(Friend.Type.TYPE_FOLLOWING.value, following ? ChangeFriendListRequest.Action.DELETE.value
					: ChangeFriendListRequest.Action.ADD.value);
		} else if (v == blockButton) {
			// Blocking only ever adds; this screen offers no way to unblock.
			changeRelation(Friend.Type.TYPE_BLACK_LIST.value, ChangeFriendListRequest.Action.ADD.value);
		} else if (v == chatButton) {
			// When opened from a chat, finishing returns to that chat instead of stacking a second
			// one.
			if (getIntent().getBooleanExtra("from_chat", false)) {
				finish();
			} else {
				startActivity(new Intent(this, ChatActivity.class).putExtra("uid", uid));
			}
		}
	}
}
