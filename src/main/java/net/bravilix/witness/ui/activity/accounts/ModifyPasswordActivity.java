/*
 * Lets a logged-in user change their password. onClickSure validates both fields, and
 * submitModifyPassword sends the trimmed old and new passwords in a ModifyUserInfoRequest. On
 * result 100, modifyCallback writes the new password into the AppState session, saves it through
 * SessionLoader, and finishes with RESULT_OK. The eye button affects only the new-password field.
 */
package net.bravilix.witness.ui.activity.accounts;

import android.app.Activity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlevo.utils.annotation.BindView;
import com.fenlevo.utils.annotation.LayoutRes;

import net.bravilix.witness.R;
import net.bravilix.witness.data.ResponseHandler;
import net.bravilix.witness.data.SessionHandler;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.data.manager.NotificationListener;
import net.bravilix.witness.data.message.NetworkTask;
import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.ModifyUserInfoRequest;
import net.bravilix.witness.protocol.bean.ModifyUserInfoResponse;
import net.bravilix.witness.ui.base.BaseLoadActivity;
import net.bravilix.witness.util.UiUtils;
import net.bravilix.witness.util.thirdpartyaccount.SessionLoader;

@LayoutRes(layoutId = R.layout.activity_retrive_password)
public class ModifyPasswordActivity extends BaseLoadActivity implements View.OnClickListener {

	@BindView(viewId = R.id.back, clickable = true)
	View backButton;

	@BindView(viewId = R.id.title_text)
	TextView titleText;

	@BindView(viewId = R.id.password)
	EditText oldPasswordInput;

	@BindView(viewId = R.id.password1)
	EditText newPasswordInput;

	@BindView(viewId = R.id.eye, clickable = true)
	ImageView eyeButton;

	@BindView(viewId = R.id.sure, clickable = true)
	TextView sureButton;

	NetworkTask modifyRequestCall;

	/**
	 * Starts as false so that the toggle in setupViews flips it to true, which means the new
	 * password is visible when the screen opens.
	 */
	boolean passwordVisible = false;

	@Override
	protected void setupViews() {
		titleText.setText(R.string.modify_password);
		togglePasswordVisibility();
	}

	@Override
	protected void onResumeSetup() {
	}

	/**
	 * The checks run in order and only the first failure is shown: old password empty, old shorter
	 * than 6, new empty, new shorter than 6. For example, old "abcdef" with new "abc" shows only
	 * the new-password-too-short tip.
	 */
	protected boolean validatePasswords() {
		String oldPassword = oldPasswordInput.getText().toString().trim();
		String newPassword = newPasswordInput.getText().toString().trim();
		if (oldPassword.length() == 0) {
			showTip("原密码不能为空");
		} else if (oldPassword.length() < 6) {
			showTip("原密码不能少于6位");
		} else if (newPassword.length() == 0) {
			showTip("新密码不能为空");
		} else if (newPassword.length() < 6) {
			showTip("新密码不能少于6位");
		}
		else {
			return true;
		}
		return false;
	}

	protected void submitModifyPassword() {
		hideKeyboard();
		showProgressDialog(R.string.submitting);
		ModifyUserInfoRequest request = new ModifyUserInfoRequest();
		// The values are read and trimmed again, the same way validatePasswords trimmed them.
		String originalPassword = oldPasswordInput.getText().toString().trim();
		String newPassword = newPasswordInput.getText().toString().trim();
		request.setPassword_ori(originalPassword);
		request.setPassword_new(newPassword);
		// The reply is delivered to modifyCallback.
		modifyRequestCall = new NetworkTask(ServerConfig.getUrlModifyUserInfo(), request,
				ModifyUserInfoResponse.class, modifyCallback);
		modifyRequestCall.start();
	}

	protected void hideKeyboard() {
		if (oldPasswordInput.hasFocus()) {
			UiUtils.hideSoftInput(this, oldPasswordInput);
		} else if (newPasswordInput.hasFocus()) {
			UiUtils.hideSoftInput(this, oldPasswordInput);
		}
	}

	protected void togglePasswordVisibility() {
		// The cursor is restored after the transformation changes; a value of -1 is skipped.
		int selection = newPasswordInput.getSelectionStart();
		if (!passwordVisible) {
			// show password
			passwordVisible = true;
			newPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			eyeButton.setImageResource(R.drawable.eye);
		} else {
			// hide password
			passwordVisible = false;
			newPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
			eyeButton.setImageResource(R.drawable.eye_gray);
		}

		if (selection >= 0)
			newPasswordInput.setSelection(selection);
	}

	@Override
	public void onClick(View v) {
		if (v == sureButton) {
			onClickSure(v);
		} else if (v == backButton) {
			finish();
		} else if (eyeButton == v) {
			togglePasswordVisibility();
		}
	}

	public void onClickSure(View v) {
		if (validatePasswords()) {
			submitModifyPassword();
		}
	}

	/****** callbacks *********/

	ResponseHandler modifyCallback = new ResponseHandler() {

		@Override
		public void onResponse(int errorCode, Object data, Object responseObj) {
			ModifyUserInfoResponse response = (ModifyUserInfoResponse) responseObj;
			dismissProgressDialog();
			// Success depends only on the reply's result being 100; errorCode is used only for the
			// error message.
			if (response != null && response.getResult() == 100) {
				if (AppState.getInstance().isLoggedIn()) {
					NotificationListener session = AppState.getInstance().getSession();
					// The stored password is read from the field again and trimmed, not taken from
					// the request.
					session.setPassword(newPasswordInput.getText().toString().trim());
					SessionLoader loader = new SessionLoader(ModifyPasswordActivity.this);
					loader.save(session);
					showToast(R.string.modify_password_success);
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					// If the server accepted the change but AppState reports no login, a tip is
					// shown and the screen stays open.
					showTip("登录状态异常");
				}
			} else {
				// When there is no reply object, 100 is passed as the result.
				SessionHandler.showError(ModifyPasswordActivity.this, errorCode, (response != null ? response
						.getResult() : 100));
			}
		}
	};
}
