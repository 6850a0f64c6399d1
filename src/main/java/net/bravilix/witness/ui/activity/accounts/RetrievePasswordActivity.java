/*
 * Turns the registration flow into password recovery. The same code request runs, but the form
 * hides the password and third-party parts. Once the code is sent it opens the verification page
 * with req_type 3 and starts no login afterwards.
 */
package net.bravilix.witness.ui.activity.accounts;

import android.content.Intent;
import android.view.View;

import net.bravilix.witness.R;
import net.bravilix.witness.ui.activity.VerifyPhoneActivity;

/**
 * 找回密码: 输入手机号, 请求验证码, 在验证页设置新密码.
 */
public class RetrievePasswordActivity extends RegisterActivity {

	@Override
	protected void setupViews() {
		super.setupViews();
		// Overrides the true that RegisterActivity.setupViews has just set.
		isRegisterFlow = false;
		titleText.setText(R.string.retrieve_password);
		loginButton.setText(R.string.next_step);

		thirdPartyLoginView.setVisibility(View.GONE);
		// 密码框已隐藏，填入占位值以通过输入校验
		passwordInput.setText("1111111111111111");
		passwordRoot.setVisibility(View.GONE);
		forgetPasswordButton.setVisibility(View.GONE);
	}

	@Override
	protected void onVerifyCodeSent() {
		dismissProgressDialog();
		showToast(R.string.code_sended);
		Intent intent = new Intent(this, VerifyPhoneActivity.class);
		intent.putExtra("phone", session.getPhone());
		intent.putExtra("req_type", 3);
		// Started without asking for a result, so RegisterActivity's onActivityResult never starts
		// a login from this screen.
		startActivity(intent);
	}
}
