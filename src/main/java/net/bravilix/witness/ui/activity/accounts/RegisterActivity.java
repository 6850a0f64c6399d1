/*
 * Reuses the login form for registration. The button checks the input and asks the server for an
 * SMS code, then opens the phone verification page for a result. When that page returns RESULT_OK
 * under request code 2001, the parent's login runs with the same phone and password.
 * onVerifyCodeSent is the hook that RetrievePasswordActivity overrides to send the flow elsewhere
 * once the code is out.
 */
package net.bravilix.witness.ui.activity.accounts;

import android.content.Intent;
import android.view.View;

import net.bravilix.witness.R;
import net.bravilix.witness.data.ResponseHandler;
import net.bravilix.witness.data.SessionHandler;
import net.bravilix.witness.data.message.NetworkTask;
import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.GetVerifyCodeRequest;
import net.bravilix.witness.protocol.bean.GetVerifyCodeResponse;
import net.bravilix.witness.ui.activity.VerifyPhoneActivity;

/**
 * 手机注册: 手机号 + 密码, 请求验证码, 验证后注册并登录.
 */
public class RegisterActivity extends LoginActivity {

	@Override
	protected void setupViews() {
		super.setupViews();
		titleText.setText(R.string.register);
		loginButton.setText(R.string.register);
		// Set after super.setupViews(), so a subclass can set it again after calling this method.
		isRegisterFlow = true;
	}

	@Override
	public void onClick(View v) {
		if (v == loginButton) {
			// Invalid input stops here and sends no request; valid input keeps the progress dialog
			// up until the code request answers.
			if (validateLoginInput(true)) {
				hideKeyboard();
				showProgressDialog(R.string.please_wait_moment);
				requestVerifyCode();
			}
		} else {
			super.onClick(v);
		}
	}

	/**
	 * 请求短信验证码; "type" 为 1 时是找回密码的验证码.
	 */
	protected void requestVerifyCode() {
		GetVerifyCodeRequest request = new GetVerifyCodeRequest();
		request.setMobile(session.getPhone());
		// Taken from the launching intent, and 0 when the extra is absent.
		request.setType(getIntent().getIntExtra("type", 0));
		new NetworkTask(ServerConfig.getUrlGetCode(), request, GetVerifyCodeResponse.class, new ResponseHandler() {

			@Override
			public void onResponse(int errorCode, Object data, Object responseObj) {
				GetVerifyCodeResponse response = (GetVerifyCodeResponse) responseObj;
				// The code counts as sent only when the transport code is 0, the reply is non-null
				// and its result is 100; in every other case the dialog is closed here, since
				// onVerifyCodeSent would otherwise close it.
				if (errorCode == 0 && response != null && response.getResult() == 100) {
					onVerifyCodeSent();
				} else {
					dismissProgressDialog();
					SessionHandler.showError(RegisterActivity.this, errorCode, (response == null ? 100 : response.getResult()));
				}
			}
		}).execute();
	}

	protected void onVerifyCodeSent() {
		dismissProgressDialog();
		showToast(R.string.code_sended);
		// 跳转至 验证手机号码
		Intent intent = new Intent(this, VerifyPhoneActivity.class);
		intent.putExtra("phone", session.getPhone());
		intent.putExtra("pw", session.getPassword());
		intent.putExtra("req_type", 1);
		// 2001 is the request code that onActivityResult checks.
		startActivityForResult(intent, 2001);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed verification leaves the form open and starts no login.
		if (resultCode == RESULT_OK && requestCode == 2001) {
			// 注册成功, 用手机号和密码登录
			startLogin();
		}
	}
}
