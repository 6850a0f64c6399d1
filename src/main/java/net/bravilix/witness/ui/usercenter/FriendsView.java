/*
 * Shows a user's friend, follower and following counts and up to five friend avatars, or a message
 * when the list is empty or hidden. Tapping the view opens the friend list. bind does all the work
 * from the given user and activity. setForceShow must be called before bind to affect it.
 */
package net.bravilix.witness.ui.usercenter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.bravilix.witness.R;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.protocol.json_obj.UserInfo;
import net.bravilix.witness.ui.views.RoundImageView;
import net.bravilix.witness.util.ImageDisplayHelper;

public class FriendsView extends LinearLayout {

	TextView friendsCount;
	LinearLayout friendsCountRoot;
	TextView followerCount;
	TextView followingCount;
	RelativeLayout friendsList;
	View avatarWrapper;
	TextView emptyText;

	/**
	 * These slots map to the five avatar ids in the layout, so at most five avatars are ever
	 * shown.
	 */
	RoundImageView[] avatars = new RoundImageView[5];

	UserInfo userInfo;
	/**
	 * When true, bind shows the real counts even if privacy bit 0 is set.
	 */
	boolean forceShow = false;

	Activity activity;

	public FriendsView(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		inflate(getContext(), R.layout.user_center_friends_view, this);

		friendsCountRoot = (LinearLayout) findViewById(R.id.friends_count_root);
		friendsCount = (TextView) findViewById(R.id.friends_count);
		followerCount = (TextView) findViewById(R.id.follower_count);
		followingCount = (TextView) findViewById(R.id.following_count);
		friendsList = (RelativeLayout) findViewById(R.id.friends_list);

		avatars[0] = (RoundImageView) friendsList.findViewById(R.id.avatar1);
		avatars[1] = (RoundImageView) friendsList.findViewById(R.id.avatar2);
		avatars[2] = (RoundImageView) friendsList.findViewById(R.id.avatar3);
		avatars[3] = (RoundImageView) friendsList.findViewById(R.id.avatar4);
		avatars[4] = (RoundImageView) friendsList.findViewById(R.id.avatar5);

		avatarWrapper = friendsList.findViewById(R.id.avatar_wrapper);

		emptyText = (TextView) findViewById(R.id.empty_text);
	}

	public void bind(UserInfo userInfo, Activity activity) {
		this.userInfo = userInfo;
		this.activity = activity;

		boolean isSelf = userInfo.getUserid() == AppState.getInstance().getUid();

		// Privacy bit 0 hides the friends list
		boolean canSee = ((userInfo.getPrivacy() & (1 << 0)) == 0);

		// forceShow overrides privacy bit 0. When the list is hidden, every count reads 0 and this
		// branch clears the click listener.
		if (!forceShow && !canSee) {
			friendsCount.setText("0");
			followerCount.setText("0");
			followingCount.setText("0");

			emptyText.setVisibility(View.VISIBLE);
			emptyText.setText(R.string.friens_list_is_hidden);
			avatarWrapper.setVisibility(View.GONE);
			// Removes a listener that an earlier bind for a visible list may have attached.
			setOnClickListener(null);

		} else {
			friendsCount.setText("" + userInfo.getFriendCount());
			followerCount.setText("" + userInfo.getFollower());
			followingCount.setText("" + userInfo.getFollowing());

			// The shown avatars come from the friend's avatar list, not from the count, so a
			// positive count can still show fewer than five avatars.
			if (userInfo.getFriendCount() > 0) {
				emptyText.setVisibility(View.GONE);
				avatarWrapper.setVisibility(View.VISIBLE);
				int count = 0;

				// Fills slots up to the smaller of the list size and five. For example, three URLs
				// show slots 0 to 2 and leave count at 3.
				for (int i = 0; i < userInfo.getFriend().getAvatar()
						.size()
						&& i < 5; i++) {
					String url = userInfo.getFriend().getAvatar()
							.get(i);
					RoundImageView v = avatars[i];
					count++;
					v.setVisibility(View.VISIBLE);
					ImageDisplayHelper.displayAvatar(v, url);
				}

				// Hides the slots left over from an earlier bind with more avatars. With count 3,
				// slots 3 and 4 are set to GONE.
				for (int i = count; i < 5; i++) {
					avatars[i].setVisibility(View.GONE);
				}
			} else {
				emptyText.setVisibility(View.VISIBLE);
				emptyText.setText(R.string.friens_list_empty1);
				avatarWrapper.setVisibility(View.GONE);
			}

			// Visibility of the avatars has changed, so the list is laid out again.
			friendsList.requestLayout();

			// A new listener is created on each bind, so it always carries the user from the
			// latest bind.
			setOnClickListener(new FriendsViewClickListener(this, userInfo));
		}

	}

	public void setForceShow(boolean foceShow) {
		this.forceShow = foceShow;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

}
