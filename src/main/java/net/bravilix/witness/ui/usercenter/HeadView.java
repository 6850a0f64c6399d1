/*
 * Header of a user's profile: avatar, nickname, user name, sex icon and cover background.
 * setUserInfo and setActivity must run before bind. For the user's own profile, a long press on
 * the background opens an image picker. The pick goes through CoverPickListener to uploadCover,
 * which shows the local file and uploads it. CoverUploadCallback then passes the result to
 * setCover, and CoverSaveCallback handles the server's reply. pendingCover is the state these
 * steps share: setCoverToUi shows it while set, and the stored cover once it is null.
 */
package net.bravilix.witness.ui.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.bravilix.witness.BuildFlags;
import net.bravilix.witness.R;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.data.message.ImageUploader;
import net.bravilix.witness.data.message.NetworkTask;
import net.bravilix.witness.data.message.UploadTask;
import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.ModifyUserInfoRequest;
import net.bravilix.witness.protocol.bean.ModifyUserInfoResponse;
import net.bravilix.witness.protocol.json_obj.UserInfo;
import net.bravilix.witness.ui.activity.ProfileActivity;
import net.bravilix.witness.ui.dialogs.ImagePicker;
import net.bravilix.witness.util.ImageDisplayHelper;
import net.bravilix.witness.util.ImageUrlHelper;
import net.bravilix.witness.util.PreferenceHelper;

import com.fenlevo.utils.FileLogger;

import ru.truba.touchgallery.GalleryUrlActivity;

public class HeadView extends RelativeLayout implements View.OnClickListener,
		View.OnLongClickListener {
	TextView nameText;
	ImageView headBackground;
	ImageView avatarImage;
	TextView witnessIdText;
	UserInfo userInfo;
	boolean isSelf;
	// Local path of a cover being uploaded; "" when the cover is cleared
	String pendingCover;
	/**
	 * The upload in progress. It is cancelled when a new one starts, and both upload callbacks set
	 * it back to null.
	 */
	UploadTask coverUploadTask;
	Activity activity = null;
	/**
	 * Only gates the log lines. Nothing shown here sets it, so it stays false.
	 */
	boolean debugEnabled;

	public HeadView(Context context) {
		super(context);
		initViews();
	}

	/**
	 * pendingCover is set before setCoverToUi, so the picked local file appears at once, before
	 * the upload finishes.
	 */
	final void uploadCover(final String cover) {
		if (debugEnabled) {
			FileLogger.info("UserCenter_HeadView", "upLoadCover" + cover);
		}
		pendingCover = cover;
		setCoverToUi(pendingCover);
		if (coverUploadTask != null) {
			coverUploadTask.cancel();
		}
		coverUploadTask = ImageUploader.getInstance().upload(cover,
				new CoverUploadCallback(this));
	}

	private void initViews() {
		inflate(getContext(), R.layout.user_center_header, this);
		nameText = (TextView) findViewById(R.id.name);
		witnessIdText = (TextView) findViewById(R.id.witness_id);
		avatarImage = (ImageView) findViewById(R.id.avater_image);
		headBackground = (ImageView) findViewById(R.id.head_background);
	}

	/**
	 * Uses the avatar if present, else the avatar_d value, else a placeholder. Both URLs are
	 * requested at the size that BuildFlags gives.
	 */
	private void loadAvatar() {
		if (!TextUtils.isEmpty(userInfo.getAvatar())) {
			String url = ImageUrlHelper.getSizedUrl(userInfo.getAvatar(), BuildFlags.getAvatarSize());
			ImageDisplayHelper.displayAvatar(avatarImage, url);
		} else if (!TextUtils.isEmpty(userInfo.getAvatar_d())) {
			String url = ImageUrlHelper.getSizedUrl(userInfo.getAvatar_d(),
					BuildFlags.getAvatarSize());
			ImageDisplayHelper.displayAvatar(avatarImage, url);
		} else {
			avatarImage.setImageResource(R.drawable.user_loading);
		}
	}

	private void openAvatarGallery() {
		// Opens the avatar in the full screen gallery
		Intent intent = new Intent(activity, GalleryUrlActivity.class);
		Bundle bundle = new Bundle();
		ArrayList<String> list = new ArrayList<String>();

		// Uses the same fallback order as loadAvatar. With neither value present, no gallery is
		// opened.
		String url = userInfo.getAvatar();
		if (TextUtils.isEmpty(url)) {
			url = userInfo.getAvatar_d();
			if (TextUtils.isEmpty(url)) {
				return;
			}
		}

		// The gallery gets remote addresses under "urls" and anything else as a local file path
		// under "files".
		if (url.startsWith("http://") || url.startsWith("https://")) {
			list.add(url);
			bundle.putStringArrayList("urls", list);
		} else {
			list.add(url);
			bundle.putStringArrayList("files", list);
		}

		bundle.putInt("index", 0);

		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/**
	 * Sends the new cover to the server. The request is skipped when the value equals the stored
	 * cover; TextUtils.equals also treats two nulls as equal.
	 */
	final void setCover(final String cover) {
		ModifyUserInfoRequest request = new ModifyUserInfoRequest();
		request.setCover(cover);

		if (debugEnabled) {
			FileLogger.info("UserCenter_HeadView", "setCover" + cover);
		}
		if (TextUtils.equals(cover, userInfo.getCover())) {
			if (debugEnabled) {
				FileLogger.warn("UserCenter_HeadView", "setCover ignored set");
			}
			return;
		}

		// setCoverToUi reads pendingCover or the stored cover, not this argument.
		setCoverToUi(cover);

		NetworkTask http = new NetworkTask(ServerConfig.getUrlModifyUserInfo(),
				request, ModifyUserInfoResponse.class, new CoverSaveCallback(
						this));
		http.execute();
	}

	/**
	 * The argument is never read. While pendingCover is non-null it decides the background: the
	 * empty string shows the default image, and a path shows that local file through a file scheme
	 * URI. When pendingCover is null, the stored cover or the default is shown.
	 */
	final void setCoverToUi(String cover) {
		if (pendingCover == null) {
			if (TextUtils.isEmpty(userInfo.getCover())) {
				headBackground.setImageResource(R.drawable.user_center_bg_default);
			} else {
				ImageDisplayHelper.displayCover(headBackground, userInfo
						.getCover());
			}
		} else {
			if (TextUtils.isEmpty(pendingCover)) {
				headBackground
						.setImageResource(R.drawable.user_center_bg_default);
			} else if (!TextUtils.isEmpty(pendingCover)) {
				ImageDisplayHelper.displayCover(headBackground, com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme.FILE
						.wrap(pendingCover));
			}
		}
	}

	/**
	 * Needs userInfo and activity to be set first. isSelf compares the bound user's id with the
	 * logged-in id from AppState.
	 */
	public void bind() {
		isSelf = userInfo.getUserid() == AppState.getInstance()
				.getUid();
		loadAvatar();

		nameText.setText(userInfo.getNickname());
		witnessIdText.setText(userInfo.getUsername());
		setCoverToUi(userInfo.getCover());
		// Any sex value other than the female and male codes gets no icon. Passing zeros clears an
		// icon left by an earlier bind.
		if (userInfo.getSex() == UserInfo.Sex.FEMALE.getValue()) {
			nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.sex_female, 0);
		} else if (userInfo.getSex() == UserInfo.Sex.MALE.getValue()) {
			nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.sex_male, 0);
		} else {
			nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		avatarImage.setOnClickListener(this);
		// The long click is only attached for the user's own profile. A later bind for another
		// user removes it.
		headBackground.setOnLongClickListener(isSelf ? this : null);
	}

	@Override
	public void onClick(View v) {
		// Only the avatar registers this view as its click listener, so only one id is handled.
		switch (v.getId()) {
		case R.id.avater_image: {
			// Tapping your own avatar opens the profile editor; tapping another user's avatar
			// opens it full screen.
			if (userInfo.getUserid() == AppState.getInstance()
					.getUid()) {
				Intent intent = new Intent(activity,
						ProfileActivity.class);
				activity.startActivity(intent);
			} else {
				openAvatarGallery();
			}
			break;
		}

		}
	}

	@Override
	public boolean onLongClick(View v) {
		boolean r = false;

		if (headBackground == v) {
			ImagePicker dialog = new ImagePicker(activity);
			PreferenceHelper.putBoolean(activity, "ssct", true);
			// Asks for a single image. CoverPickListener receives the result.
			dialog.handler.selectImages(new CoverPickListener(this), 1, true, true)
					.setMaxSize(600).show();
			// Returning true consumes the long press, so no normal click follows. Other views
			// return false.
			r = true;
		}

		return r;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
