/*
 * Lets the current user attach a phone number by reusing the inherited login and registration
 * screen. setupViews cuts the screen down to a phone field and a bind button. A click validates
 * the number and asks for a code, and the code step opens VerifyPhoneActivity under request code
 * 2002. On success the returned number is written into the shared UserInfo and recorded, and the
 * screen finishes with RESULT_OK.
 */
package net.bravilix.witness.ui.activity.accounts;

import android.content.Intent;
import android.view.View;

import net.bravilix.witness.R;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.protocol.json_obj.UserInfo;
import net.bravilix.witness.ui.activity.VerifyPhoneActivity;

/**
 * 绑定手机
 */
public class BindPhoneActivity extends RegisterActivity {

	@Override
	protected void setupViews() {
		super.setupViews();
		loginButton.setText(R.string.bind);
		titleText.setText(R.string.bind_phone);
		// This is set after super.setupViews, so it overrides whatever value the parent setup left
		// in loginType.
		loginType = AccountType.PHONE;

		thirdPartyLoginView.setVisibility(View.GONE);
		// 密码框已隐藏，填入占位值以通过输入校验
		passwordInput.setText("1111111111111111");
		passwordRoot.setVisibility(View.GONE);
		forgetPasswordButton.setVisibility(View.GONE);
		qqLoginButton.setVisibility(View.GONE);
		weiboLoginButton.setVisibility(View.GONE);
	}

	@Override
	protected void onVerifyCodeSent() {
		// Closes the progress dialog that submitBindPhone opened before it asked for the code.
		dismissProgressDialog();
		showToast(R.string.code_sended);
		// 跳转至 验证手机号码
		Intent intent = new Intent(this, VerifyPhoneActivity.class);
		intent.putExtra("phone", session.getPhone());
		intent.putExtra("req_type", 2);
		startActivityForResult(intent, 2002);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the 2002 request started in onVerifyCodeSent is handled here. Every other result,
		// including RESULT_OK for other request codes, goes up the parent chain.
		if (resultCode == RESULT_OK && requestCode == 2002) {
			// 验证成功
			String phoneNum = data.getStringExtra("phone");
			UserInfo userInfo = AppState.getInstance().getUserInfo();
			AppState.getInstance().getUserInfo().setMobile(phoneNum);
			userInfo.record();
			showToast(R.string.bind_phone_success);
			// The received Intent is passed back unchanged, so the caller also gets the verified
			// "phone" extra.
			setResult(RESULT_OK, data);
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == loginButton) {
			submitBindPhone();
		} else {
			super.onClick(v);
		}
	}

	private void submitBindPhone() {
		// Passing true allows only phone numbers. An email or witness number is rejected with the
		// right-phone toast instead of being accepted.
		if (validateLoginInput(true)) {
			hideKeyboard();
			showProgressDialog(R.string.please_wait_moment);
			requestVerifyCode();
		}
	}
}
