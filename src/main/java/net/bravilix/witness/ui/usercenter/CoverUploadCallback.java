/*
 * Completes the upload that HeadView.uploadCover started. On success the returned value goes to
 * setCover to be saved on the server. On failure the cover reverts to the one stored in userInfo.
 */
package net.bravilix.witness.ui.usercenter;

import net.bravilix.witness.R;
import net.bravilix.witness.data.message.UploadCallback;
import net.bravilix.witness.util.MessageActivity;

class CoverUploadCallback implements UploadCallback {
	final HeadView owner;

	CoverUploadCallback(HeadView headView) {
		this.owner = headView;
	}

	@Override
	public void onFailure(int errCode, String data, Exception e) {
		owner.coverUploadTask = null;

		((MessageActivity) owner.activity)
				.showToast(R.string.upload_cover_fail);

		// Clearing pendingCover first makes setCoverToUi show the stored cover.
		owner.pendingCover = null;
		owner.setCoverToUi(owner.userInfo.getCover());
	}

	@Override
	public void onSuccess(String localFile, String uploadResult) {
		owner.coverUploadTask = null;

		// pendingCover still holds the local path here, so the local file stays on screen until
		// CoverSaveCallback clears it.
		owner.setCover(uploadResult);
	}
}
