/*
 * Handles the server's reply to the cover change sent by HeadView.setCover. It hides the loading
 * indicator and clears pendingCover, so the background falls back to the stored cover. A result
 * other than 100 (or no response) shows a toast and an error. A result of 100 writes the requested
 * cover to the local database.
 */
package net.bravilix.witness.ui.usercenter;

import net.bravilix.witness.R;
import net.bravilix.witness.data.ResponseHandler;
import net.bravilix.witness.data.SessionHandler;
import net.bravilix.witness.data.db.DatabaseManager;
import net.bravilix.witness.protocol.bean.ModifyUserInfoRequest;
import net.bravilix.witness.protocol.bean.ModifyUserInfoResponse;
import net.bravilix.witness.util.LoadingActivity;
import net.bravilix.witness.util.MessageActivity;

class CoverSaveCallback implements ResponseHandler {
	final HeadView owner;

	CoverSaveCallback(HeadView headView) {
		this.owner = headView;
	}

	@Override
	public void onResponse(int code, Object sent, Object received) {
		// Casting a null response is allowed, so the null check can come afterwards.
		ModifyUserInfoResponse uiResp = (ModifyUserInfoResponse) received;

		((LoadingActivity) owner.activity)
				.hideLoading();
		owner.pendingCover = null;

		if (received == null || uiResp.getResult() != 100) {
			((MessageActivity) owner.activity)
					.showToast(R.string.set_cover_fail);
			// pendingCover is already null, so this shows userInfo's stored cover, not the empty
			// argument.
			owner.setCoverToUi("");

			// When there is no response, showError gets 100 as the result.
			SessionHandler.showError(owner.activity,
					code, (uiResp == null ? 100 : uiResp.getResult()));
		} else {
			// The saved cover is read back from the request that was sent, because the response
			// carries only the result.
			ModifyUserInfoRequest req = (ModifyUserInfoRequest) sent;
			DatabaseManager.getInstance().updateCover(req.getCover());
		}
	}
}
