/*
 * Signs a user in with a phone number, email or witness number, or through a QQ, Weibo or Weixin
 * account. Validation fills the shared NotificationListener session with the login type, account
 * and password. startLogin or startThirdLogin then posts a request, and both hand the reply to
 * loginCallback. loginCallback stores the session in AppState, passes the reply to LoginHandler,
 * and either opens FirstLoginActivity or just finishes. Third-party sign-in runs in steps: login
 * on the chosen ThirdPartyAccount, then onLoginResult copies the tokens, then a delayed
 * requestUserInfo leads to onUserInfoResult, which calls startThirdLogin.
 */
package net.bravilix.witness.ui.activity.accounts;

import validation.Validator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.push.PushManager;
import com.fenlevo.utils.FileLogger;
import com.fenlevo.utils.annotation.BindView;
import com.fenlevo.utils.annotation.LayoutRes;

import java.util.Locale;

import net.bravilix.witness.App;
import net.bravilix.witness.R;
import net.bravilix.witness.data.LoginHandler;
import net.bravilix.witness.data.ResponseHandler;
import net.bravilix.witness.data.SessionHandler;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.data.manager.LoginType;
import net.bravilix.witness.data.manager.NotificationListener;
import net.bravilix.witness.data.message.HttpRequest;
import net.bravilix.witness.data.message.NetworkTask;
import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.LoginRequest;
import net.bravilix.witness.protocol.bean.LoginResponse;
import net.bravilix.witness.protocol.bean.ThirdLoginRequest;
import net.bravilix.witness.protocol.json_obj.UserInfo;
import net.bravilix.witness.ui.activity.FirstLoginActivity;
import net.bravilix.witness.ui.base.BaseLoadActivity;
import net.bravilix.witness.ui.dialogs.ProgressDialog;
import net.bravilix.witness.util.InputLimitWatcher;
import net.bravilix.witness.util.UiUtils;
import net.bravilix.witness.util.thirdpartyaccount.QqAccount;
import net.bravilix.witness.util.thirdpartyaccount.ThirdPartyAccount;
import net.bravilix.witness.util.thirdpartyaccount.ThirdPartyLoginListener;
import net.bravilix.witness.util.thirdpartyaccount.WeiboAccount;
import net.bravilix.witness.util.thirdpartyaccount.WeixinAccount;
import net.bravilix.witness.wxapi.WXEntryActivity;

@LayoutRes(layoutId = R.layout.activity_login)
public class LoginActivity extends BaseLoadActivity implements View.OnClickListener, ThirdPartyLoginListener {

	@BindView(viewId = R.id.root)
	View rootView;

	@BindView(viewId = R.id.back, clickable = true)
	View backButton;

	@BindView(viewId = R.id.title_text)
	TextView titleText;

	@BindView(viewId = R.id.id_root)
	View idRoot;

	@BindView(viewId = R.id.id)
	EditText idInput;

	@BindView(viewId = R.id.password_root)
	View passwordRoot;

	@BindView(viewId = R.id.password)
	EditText passwordInput;

	@BindView(viewId = R.id.eye, clickable = true)
	ImageView eyeButton;

	@BindView(viewId = R.id.login, clickable = true)
	TextView loginButton;

	@BindView(viewId = R.id.forget_password, clickable = true)
	TextView forgetPasswordButton;

	@BindView(viewId = R.id.third_party_login)
	View thirdPartyLoginView;

	@BindView(viewId = R.id.login_qq, clickable = true)
	View qqLoginButton;

	@BindView(viewId = R.id.login_weibo, clickable = true)
	View weiboLoginButton;

	@BindView(viewId = R.id.login_weixin, clickable = true)
	View weixinLoginButton;

	/**
	 * Assigned only by the loginWith methods, so it is null during password sign-in. Every use
	 * therefore checks for null first.
	 */
	ThirdPartyAccount thirdPartyAccount;

	/**
	 * Copied from the third-party profile in startThirdLogin. It is forwarded to
	 * FirstLoginActivity only when the server flags the user as newly registered.
	 */
	int gender;

	// ////////fields//////////
	int inputWidth;
	InputLimitWatcher idTextWatcher;

	AccountType loginType = AccountType.PHONE;

	/**
	 * Gathers everything the login needs across its steps: the validated account, password and
	 * LoginType, plus the SSO id and tokens for third-party sign-in. loginCallback hands this same
	 * object to AppState.
	 */
	NotificationListener session = new NotificationListener();

	String countryName = "中国";
	/**
	 * A valid phone entry is stored as countryCode + id, so with the default the session phone
	 * begins with +86. A RESULT_OK reply for request code 13 replaces it.
	 */
	String countryCode = "+86";

	String pendingText = "";
	String pendingHint = "";

	/**
	 * Starts as true so that the toggle at the end of setupViews flips it to false, which leaves
	 * the password masked at first.
	 */
	boolean passwordVisible = true;

	/**
	 * Changes how loginCallback routes a successful reply. When set, a password login with no
	 * third party opens FirstLoginActivity instead of only showing the logged-in toast.
	 */
	public boolean isRegisterFlow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ImageLoader.getInstance().getMemoryCache().clear();
		super.onCreate(savedInstanceState);
		if (!AppState.getInstance().isFirstRun()) {
			if (thirdPartyAccount != null)
				thirdPartyAccount.handleIntent(getIntent());
			// On every run except the first, opening this screen resets the stored last state and
			// clears the push user id.
			AppState.getInstance().setLastState(0);
			PushManager.getInstance().setUserId(null);
		}
	}

	@Override
	protected void setupViews() {
		titleText.setText(R.string.login);
		idInput.setSelection(0);
		forgetPasswordButton.setVisibility(View.VISIBLE);

		rootView.requestLayout();
		rootView.measure(0, 0);
		idRoot.measure(0, 0);
		idRoot.requestLayout();
		idInput.requestLayout();
		idInput.measure(0, 0);
		passwordInput.measure(0, 0);

		// The password field's margins are used for both watchers.
		RelativeLayout.LayoutParams idLp = (RelativeLayout.LayoutParams) passwordInput.getLayoutParams();

		// The width is the screen width minus those left and right margins. For example, a
		// 1080-pixel screen with 40-pixel margins on each side gives 1000.
		inputWidth = getResources().getDisplayMetrics().widthPixels - idLp.leftMargin - idLp.rightMargin;

		idTextWatcher = new InputLimitWatcher(idInput, inputWidth);
		InputLimitWatcher passwordTextWatcher = new InputLimitWatcher(passwordInput, inputWidth);

		idInput.addTextChangedListener(idTextWatcher);
		passwordInput.addTextChangedListener(passwordTextWatcher);

		// Calling each watcher once with null applies its limit to the initial text before the
		// user types anything.
		idTextWatcher.afterTextChanged(null);
		passwordTextWatcher.afterTextChanged(null);
		// Because passwordVisible starts as true, this first call masks the password and shows the
		// gray eye.
		togglePasswordVisibility();
	}

	@Override
	protected void onResumeSetup() {
		PushManager.getInstance().setUserId(null);
	}

	private void loginWithWeibo() {
		showLoadingDialog(R.string.please_wait_moment);
		thirdPartyAccount = new WeiboAccount(this);
		thirdPartyAccount.login(this, this);
		// onLoginResult and onUserInfoResult read this login type when the account reports back.
		session.setLoginType(LoginType.WEIBO);
	}

	private void loginWithQq() {
		showLoadingDialog(R.string.please_wait_moment);
		thirdPartyAccount = new QqAccount(this);
		session.setLoginType(LoginType.QQ);
		thirdPartyAccount.login(this, this);
	}

	private void loginWithWeixin() {
		showLoadingDialog(R.string.please_wait_moment);
		thirdPartyAccount = new WeixinAccount(this);
		session.setLoginType(LoginType.WEIXIN);
		thirdPartyAccount.login(this, this);
		// Only the Weixin account is registered in AppState; onDestroy clears it again.
		AppState.getInstance().setThirdPartyAccount(thirdPartyAccount);
	}

	private void openForgetPassword() {
		Intent intent = new Intent(this, RetrievePasswordActivity.class);
		intent.putExtra("type", 1);
		startActivity(intent);
	}

	@Override
	public void onLoginResult(int result, NotificationListener listener) {
		FileLogger.logDebug("LoginActivity", "loginResult:" + result + "," + listener);
		dismissLoadingDialog();
		// A result of 0 continues the flow. Any other result closes WXEntryActivity, and -3 also
		// shows the app-not-installed toast.
		if (result == 0) {
			if (thirdPartyAccount != null) {
				if (isRegisterFlow) {
					showProgressDialog(R.string.logging);
				} else {
					showProgressDialog(R.string.logging);
				}
				// The tokens are copied into this screen's own session. startThirdLogin reads
				// ssoId from it, and loginCallback later stores it in AppState.
				this.session.ssoId = listener.ssoId;
				this.session.accessToken = listener.accessToken;
				this.session.authInfo = listener.authInfo;
				// The Handler is created on the calling thread's looper, so requestUserInfo runs
				// there 3000 ms after a successful login. Its answer arrives in onUserInfoResult.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						thirdPartyAccount.requestUserInfo();
					}
				}, 3000);
			}
		} else {
			App.finishActivity(WXEntryActivity.class);
			if (result == -3) {
				showToast(R.string.app_not_installed);
			}
		}
	}

	@Override
	public void onUserInfoResult(int result, UserInfo userInfo) {
		FileLogger.logDebug("LoginActivity", "getUserInfoResult :" + result + "," + this.session.getLoginType() + "," + userInfo);
		dismissLoadingDialog();
		App.finishActivity(WXEntryActivity.class);
		// Only a third-party login type with result 0 and a profile goes on to the server.
		// Otherwise the loading dialog is closed and nothing else happens.
		if ((this.session.getLoginType() == LoginType.QQ || this.session.getLoginType() == LoginType.WEIBO || this.session.getLoginType() == LoginType.WEIXIN)
				&& result == 0 && userInfo != null) {
			FileLogger
					.logWarn(
							"LoginActivity",
							"登录结果:" + result
									+ "\n昵称:"
									+ userInfo.getNickname()
									+ "\n性别:"
									+ (userInfo.getSex() == UserInfo.Sex.MALE.getValue() ? "男" : "女头像:"
											+ userInfo.getAvatar()));
			startThirdLogin(userInfo);
		}
	}

	protected void startThirdLogin(UserInfo userInfo) {
		hideKeyboard();
		if (isRegisterFlow) {
			showProgressDialog(R.string.logging);
		} else {
			showProgressDialog(R.string.logging);
		}
		gender = userInfo.getSex();
		FileLogger.logDebug("LoginActivity", "startThirdLogin" + isRegisterFlow);
		ThirdLoginRequest request = new ThirdLoginRequest();
		// The SSO id from onLoginResult is the default. For Weixin it is replaced by the profile's
		// description field.
		request.setSso_id(session.ssoId);

		if (this.session.getLoginType() == LoginType.QQ) {
			request.setType(LoginType.QQ.code);
		} else if (this.session.getLoginType() == LoginType.WEIBO) {
			request.setType(LoginType.WEIBO.code);
		} else if (this.session.getLoginType() == LoginType.WEIXIN) {
			request.setType(LoginType.WEIXIN.code);
			request.setSso_id(userInfo.getDescription());
		}
		// A null or empty avatar is sent as an empty string.
		request.setAvatar((TextUtils.isEmpty(userInfo.getAvatar()) ? "" : userInfo.getAvatar()));
		// Locale.toString gives values such as "zh_CN".
		request.setLang(Locale.getDefault().toString());
		request.setNickname(userInfo.getNickname());

		// Shares loginCallback with startLogin, so replies from password and third-party sign-in
		// are handled the same way.
		loginRequestCall = new HttpRequest(ServerConfig.getUrlThirdLogin(), request, LoginResponse.class, loginCallback);
		loginRequestCall.start();
	}

	private void togglePasswordVisibility() {
		// The cursor is saved and put back after the transformation method changes. A value of -1
		// means there is no selection, and it is not restored.
		int selection = passwordInput.getSelectionStart();
		if (!passwordVisible) {
			// show password
			passwordVisible = true;
			passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			eyeButton.setImageResource(R.drawable.eye);
		} else {
			// hide password
			passwordVisible = false;
			passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
			eyeButton.setImageResource(R.drawable.eye_gray);
		}
		if (selection >= 0)
			passwordInput.setSelection(selection);
	}

	/**
	 * 检查手机号码/邮件/见证号 格式是否正确，检查密码是否合理.
	 * <p>
	 * 
	 * @return true 输入合法, false 不合法.
	 */
	protected boolean validateLoginInput(boolean is_phone_login) {
		// Both fields are trimmed, so a password made only of spaces counts as empty.
		String id = idInput.getText().toString().trim();
		String password = passwordInput.getText().toString().trim();

		// The password goes into the session even when validation fails later on.
		session.setPassword(password);
		if (TextUtils.isEmpty(id)) {
			showTip("请输入账号");
		} else {
			// A phone number is accepted in both modes. The witness-number check comes before the
			// email check, and both run only when is_phone_login is false.
			if (Validator.isPhone(id)) {
				session.setPhone(countryCode + id);
				session.setLoginType(LoginType.PHONE);
			} else if (!is_phone_login) {
				// isValidWitNum returns a non-negative value for an accepted witness number.
				if (UserInfo.isValidWitNum(id) >= 0) {
					session.setWitnessNumber(id);
					session.setLoginType(LoginType.WITNESS_NUMBER);
				} else if (Validator.isEmail(id)) {
					session.setEmail(id);
					session.setLoginType(LoginType.EMAIL);
				} else {
					showToast(R.string.input_id_tip_error);
					return false;
				}
			} else {
				showToast(R.string.please_input_right_phone);
				return false;
			}
			// The password is checked only after the account has been classified. For example,
			// "12345" fails with the too-short tip and "123456" passes.
			if (password.length() == 0) {
				showTip("密码不能为空");
			} else if (password.length() < 6) {
				showTip("密码不能少于6位");
			} else {
				return true;
			}
		}
		return false;
	}

	protected void startLogin() {
		hideKeyboard();
		showProgressDialog(R.string.logging);
		FileLogger.logDebug("LoginActivity", "startCheckPhone");

		LoginRequest request = new LoginRequest();
		// Relies on validateLoginInput having set the login type. With any other type, the
		// request's account and type are left unset.
		if (session.getLoginType() == LoginType.PHONE) {
			request.setAccount(session.getPhone());
			request.setType(LoginType.PHONE.code);
		} else if (session.getLoginType() == LoginType.EMAIL) {
			request.setAccount(session.getEmail());
			request.setType(LoginType.EMAIL.code);
		} else if (session.getLoginType() == LoginType.WITNESS_NUMBER) {
			request.setAccount(session.getWitnessNumber());
			request.setType(LoginType.WITNESS_NUMBER.code);
		}
		request.setPassword(session.getPassword());
		loginRequestCall = new HttpRequest(ServerConfig.getUrlLogin(), request, LoginResponse.class, loginCallback);
		loginRequestCall.start();
	}

	protected void hideKeyboard() {
		if (idInput.hasFocus()) {
			UiUtils.hideSoftInput(this, idInput);
		} else if (passwordInput.hasFocus()) {
			UiUtils.hideSoftInput(this, passwordInput);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are looked at. Request code 13 carries the chosen country, and
		// every OK result is also forwarded to the active third-party account.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 13) {
				if (data != null) {
					countryName = data.getStringExtra("country_name");
					countryCode = data.getStringExtra("country_code");
				}
			}
			if (thirdPartyAccount != null)
				thirdPartyAccount.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		} else if (loginButton == v) {
			onClickLogin(v);
		} else if (forgetPasswordButton == v) {
			openForgetPassword();
		} else if (qqLoginButton == v) {
			loginWithQq();
		} else if (weiboLoginButton == v) {
			loginWithWeibo();
		} else if (weixinLoginButton == v) {
			loginWithWeixin();
		} else if (eyeButton == v) {
			togglePasswordVisibility();
		}
	}

	public void onClickLogin(View v) {
		if (validateLoginInput(false)) {
			startLogin();
		}
	}

	ResponseHandler loginCallback = new ResponseHandler() {

		@Override
		public void onResponse(int errorCode, Object data, Object responseObj) {
			LoginResponse response = (LoginResponse) responseObj;
			dismissProgressDialog();
			// The session is stored in AppState and LoginHandler runs before the success check, so
			// both happen for failed replies too.
			AppState.getInstance().setSession(session);
			new LoginHandler().onResponse(errorCode, data, responseObj);
			// Success needs errorCode 0, a reply, and result 100.
			if (errorCode == 0 && response != null && response.getResult() == 100) {
				setResult(Activity.RESULT_OK);// 登录成功标记
				boolean isReg = response.getUserinfo().getReg() == 0 ? false : true;
				boolean isThirdLogin = (session.getLoginType() == LoginType.QQ
						|| session.getLoginType() == LoginType.WEIXIN || session.getLoginType() == LoginType.WEIBO) ? true : false;
				FileLogger.logDebug("LoginActivity", "type:" + session.getLoginType() + ",isReg" + isReg + "," + isRegisterFlow);
				// 若是新用户 去初始化脚步
				if ((isReg && isThirdLogin) || (isRegisterFlow && !isThirdLogin)) {
					Intent intent = new Intent(LoginActivity.this, FirstLoginActivity.class);// 跳转至初始化 注册流程
					if (isReg)
						intent.putExtra("gender", gender);
					startActivity(intent);
					Intent locationIntent = new Intent();
					// Sent as an app-wide broadcast with the action "locate".
					locationIntent.setAction("locate");
					App.getInstance().sendBroadcast(locationIntent);
				} else {
					showToast(R.string.you_have_logged_in);
				}
				// The screen finishes on both success branches, after RESULT_OK has been set.
				finish();
			} else {
				// When there is no reply object, 100 is passed as the result.
				SessionHandler.showError(LoginActivity.this, errorCode, (response == null ? 100 : response.getResult()));
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppState.getInstance().setThirdPartyAccount(null);
	}

	NetworkTask loginRequestCall;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		FileLogger.logDebug("LoginActivity", "one new Intent");
		if (thirdPartyAccount != null) {
			// Intents delivered to an instance that already exists are forwarded to the active
			// third-party account.
			thirdPartyAccount.handleIntent(intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closing the dialog while finishing stops it from outliving this window.
		if (isFinishing() && progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

}
