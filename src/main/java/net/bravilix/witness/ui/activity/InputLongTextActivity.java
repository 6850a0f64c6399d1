/*
 * Edits a single profile text chosen by inputtype, prefilled from the "content" extra. On save,
 * the trimmed text goes into one field of a TextRequest posted to the user info URL. A result of
 * 100 returns that text to the caller and finishes; anything else shows the error and keeps the
 * screen open.
 */
package net.bravilix.witness.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlevo.utils.annotation.BindView;
import com.fenlevo.utils.annotation.LayoutRes;

import net.bravilix.witness.R;
import net.bravilix.witness.data.ResponseHandler;
import net.bravilix.witness.data.SessionHandler;
import net.bravilix.witness.data.message.NetworkTask;
import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.ModifyUserInfoRequest;
import net.bravilix.witness.protocol.bean.ModifyUserInfoResponse;
import net.bravilix.witness.protocol.json_obj.UserInfo;
import net.bravilix.witness.ui.base.BaseLoadActivity;

/**
 * Edits one text of the profile ("inputtype" 10000 nickname, 10001 user number, 10004
 * description), saves it with user/info and returns it as "content" with RESULT_OK.
 */
@LayoutRes(layoutId = R.layout.activity_input_long_text)
public class InputLongTextActivity extends BaseLoadActivity {

	@BindView(viewId = R.id.back, clickable = true)
	View backButton;
	@BindView(viewId = R.id.title_text)
	TextView titleText;
	@BindView(viewId = R.id.input)
	EditText input;
	@BindView(viewId = R.id.save, clickable = true)
	View saveButton;

	int inputType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the extra, 10004 is used, so the screen edits the description.
		inputType = getIntent().getIntExtra("inputtype", 10004);
		// 10000 and 10001 get their own titles; every other value shares the description title.
		titleText.setText(inputType == 10000 ? R.string.nick : inputType == 10001 ? R.string.witness_id
				: R.string.simple_profile);
		input.setText(getIntent().getStringExtra("content"));
	}

	@Override
	public void onClick(View v) {
		// Only save is handled here; back and other clicks go to the base class.
		if (v != saveButton) {
			super.onClick(v);
			return;
		}
		// Trimmed once and made final, so the same string is sent and, on success, returned to the
		// caller from the callback.
		final String value = input.getText().toString().trim();
		// A user number of the form the server gives ("witness" and digits) cannot be chosen.
		if (inputType == 10001 && UserInfo.isValidWitNum(value) != 0) {
			showToast(R.string.input_username_invalid);
			return;
		}
		TextRequest request = new TextRequest();
		// Exactly one of the three fields is set per save, the one inputType names. Any type other
		// than 10000 or 10001 writes description.
		if (inputType == 10000) {
			request.nickname = value;
		} else if (inputType == 10001) {
			request.username = value;
		} else {
			request.description = value;
		}
		showProgressDialog(R.string.input_save);
		new NetworkTask(ServerConfig.getUrlModifyUserInfo(), request, ModifyUserInfoResponse.class,
				new ResponseHandler() {

					@Override
					public void onResponse(int type, Object sent, Object received) {
						dismissProgressDialog();
						ModifyUserInfoResponse response = (ModifyUserInfoResponse) received;
						// The callback checks only the parsed result. A null response counts as
						// failure and is reported as result 100.
						if (response != null && response.getResult() == 100) {
							setResult(RESULT_OK, new Intent().putExtra("content", value));
							finish();
						} else {
							SessionHandler.showError(InputLongTextActivity.this, type,
									response == null ? 100 : response.getResult());
						}
					}
				}).execute();
	}

	/**
	 * user/info with the text fields of the profile.
	 */
	static class TextRequest extends ModifyUserInfoRequest {
		public String nickname;
		public String username;
		public String description;
	}
}
