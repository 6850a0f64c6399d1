/*
 * Confirms a phone number with an SMS code for one of three flows chosen by the "req_type" extra:
 * registering, binding the phone or setting a new password. Loading the arguments starts a
 * 60-second countdown that keeps the get-code button disabled. handler and countdownSeconds are
 * shared by that countdown, requestVerifyCode and onResponse. Submitting validates the input,
 * shows a loading indicator and sends a NetworkTask with this activity as its ResponseHandler.
 * onResponse hides the indicator; for result 100 with request id 0 it finishes with a result or
 * shows a dialog, and otherwise it reports the error.
 */
package net.bravilix.witness.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlevo.utils.annotation.BindView;
import com.fenlevo.utils.annotation.LayoutRes;

import java.util.Locale;

import net.bravilix.witness.App;
import net.bravilix.witness.R;
import net.bravilix.witness.data.ResponseHandler;
import net.bravilix.witness.data.SessionHandler;
import net.bravilix.witness.data.manager.LoginType;
import net.bravilix.witness.data.message.NetworkTask;
import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.BindPhoneRequest;
import net.bravilix.witness.protocol.bean.BindPhoneResponse;
import net.bravilix.witness.protocol.bean.GetVerifyCodeRequest;
import net.bravilix.witness.protocol.bean.GetVerifyCodeResponse;
import net.bravilix.witness.protocol.bean.LoginRequest;
import net.bravilix.witness.protocol.bean.RegisterRequest;
import net.bravilix.witness.protocol.bean.RegisterResponse;
import net.bravilix.witness.protocol.bean.Response;
import net.bravilix.witness.protocol.bean.RetrievePasswordRequest;
import net.bravilix.witness.ui.base.BaseLoadActivity;
import net.bravilix.witness.ui.activity.accounts.LoginActivity;
import net.bravilix.witness.ui.dialogs.AlertDialogBuilder;
import net.bravilix.witness.util.UiUtils;

@LayoutRes(layoutId = R.layout.activity_verify_phone)
public class VerifyPhoneActivity extends BaseLoadActivity implements View.OnClickListener, ResponseHandler {

	@BindView(viewId = R.id.back, clickable = true)
	View backView;
	@BindView(viewId = R.id.title_text)
	TextView titleText;
	@BindView(viewId = R.id.phone)
	TextView phoneText;
	@BindView(viewId = R.id.verify_code)
	EditText verifyCodeEdit;
	@BindView(viewId = R.id.get_verify_code_root, clickable = true)
	View verifyCodeRoot;
	@BindView(viewId = R.id.password_root)
	View passwordRoot;
	@BindView(viewId = R.id.password)
	EditText passwordEdit;
	@BindView(viewId = R.id.eye, clickable = true)
	ImageView eyeIcon;

	@BindView(viewId = R.id.get_verify_code, clickable = true)
	TextView getVerifyCodeButton;
	@BindView(viewId = R.id.submit, clickable = true)
	TextView submitButton;

	Handler handler;
	String phone;
	String password;
	/**
	 * Seconds left before the get-code button is enabled again. countdownTask decrements it and
	 * resets it to 60 when it runs out.
	 */
	int countdownSeconds = 60;

	// 1: register, 2: bind phone, 3: retrieve password
	int requestType;

	boolean passwordVisible = false;

	public VerifyPhoneActivity() {
	}

	@Override
	protected void loadArguments() {
		phone = getIntent().getStringExtra("phone");
		password = getIntent().getStringExtra("pw");
		phoneText.setText(phone);

		handler = new Handler();
		getVerifyCodeButton.setEnabled(false);
		countdownSeconds = 60;
		// The button starts disabled and countdownTask first runs one second later, so a fresh
		// screen cannot request another code for about a minute.
		handler.postDelayed(countdownTask, 1000);

		requestType = getIntent().getIntExtra("req_type", 0);

		// Type 3 keeps the password row and shows the password in clear text from the start,
		// because togglePasswordVisibility flips passwordVisible from false to true. Types 1 and 2
		// hide the row.
		if (requestType == 3) {
			titleText.setText(R.string.set_new_password);
			togglePasswordVisibility();

		} else if (requestType == 2) {
			titleText.setText(R.string.input_verify_code);
			passwordRoot.setVisibility(View.GONE);
		} else if (requestType == 1) {
			titleText.setText(R.string.input_verify_code);
			passwordRoot.setVisibility(View.GONE);
		}

		// Swaps the background of the row holding the code field between its activated and normal
		// drawable as the field gains and loses focus.
		verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					verifyCodeRoot.setBackgroundResource(R.drawable.textfield_right_activated);
				} else {
					verifyCodeRoot.setBackgroundResource(R.drawable.textfield_right);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == backView) {
			finish();
		} else if (submitButton == v) {
			onClickSubmit(v);
		} else if (eyeIcon == v) {
			togglePasswordVisibility();
		} else if (getVerifyCodeButton == v) {
			requestVerifyCode();
		}
	}

	public void onClickSubmit(View view) {
		String verifyCode = verifyCodeEdit.getText().toString().trim();
		if (validateInput(verifyCode)) {
			submitRequest(verifyCode);
		}
	}

	/**
	 * Returns true when the trimmed code is non-empty and, for type 3 only, the trimmed password
	 * has at least 6 characters. For example, "abc12" fails. Each failure shows a toast and
	 * returns false.
	 */
	protected boolean validateInput(String verifyCode) {

		String password = passwordEdit.getText().toString().trim();

		if (verifyCode.length() == 0) {
			showToast("请输入验证码");

		} else {
			if (requestType == 3) {
				if (password.length() == 0) {
					showToast("密码不能为空");
					return false;
				}
				if (password.length() < 6) {
					showToast("密码不能少于6位");
					return false;
				}
			}
			return true;

		}
		return false;
	}

	protected void submitRequest(String verifyCode) {
		hideKeyboard();
		showLoading(R.string.submitting);
		if (requestType == 2) {
			BindPhoneRequest request = new BindPhoneRequest();
			request.setMobile(phone);
			request.setCode(verifyCode);
			new NetworkTask(ServerConfig.getUrlBindPhone(), request, BindPhoneResponse.class, this).execute();

		} else if (requestType == 1) {
			RegisterRequest request = new RegisterRequest();
			request.setAccount(phone);
			// Registration sends the password passed in the "pw" extra, since the password row is
			// hidden for type 1.
			request.setPassword(password);
			request.setLang(Locale.getDefault().toString());
			request.setType(LoginType.PHONE.code);
			request.setCode(verifyCode);
			new NetworkTask(ServerConfig.getUrlRegister(), request, RegisterResponse.class, this).execute();

		} else if (requestType == 3) {
			RetrievePasswordRequest request = new RetrievePasswordRequest();
			// Type 3 instead takes the new password from the visible field, read again here after
			// validateInput checked it.
			String password = passwordEdit.getText().toString().trim();
			request.setMobile(phone);
			request.setPassword(password);
			request.setCode(verifyCode);
			// The plain Response class is enough here because onResponse uses only the result code
			// for this request.
			new NetworkTask(ServerConfig.getUrlRetrievePwByPhone(), request, Response.class, this).execute();
		}
	}

	protected void hideKeyboard() {
		if (verifyCodeEdit.hasFocus()) {
			UiUtils.hideKeyboard(this, verifyCodeEdit);
		}
		if (passwordEdit.hasFocus()) {
			UiUtils.hideKeyboard(this, passwordEdit);
		}
	}

	private void togglePasswordVisibility() {
		// The cursor position is saved because swapping the transformation method can move the
		// cursor. A value of -1 means there is no selection, so nothing is restored.
		int position = passwordEdit.getSelectionStart();
		if (!passwordVisible) {
			passwordVisible = true;
			passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			eyeIcon.setImageResource(R.drawable.eye);
		} else {
			passwordVisible = false;
			passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			eyeIcon.setImageResource(R.drawable.eye_gray);

		}
		if (position >= 0) {
			passwordEdit.setSelection(position);
		}
	}

	/**
	 * Each run shows the current value and then decrements it, so starting from 60 the label reads
	 * 60, then 59 a second later. The run that shows 1 drops the value to 0, resets it to 60 at
	 * once, enables the button and replaces the label, about 60 seconds after the first post.
	 */
	Runnable countdownTask = new Runnable() {

		@Override
		public void run() {
			String seconds = getResources().getString(R.string.reget_verify_code, countdownSeconds--);
			getVerifyCodeButton.setText(seconds);

			if (countdownSeconds > 0) {
				handler.postDelayed(this, 1000);
			} else {
				countdownSeconds = 60;
				getVerifyCodeButton.setEnabled(true);
				getVerifyCodeButton.setText(R.string.reget_verify_code1);
			}
		}
	};

	private void requestVerifyCode() {
		// Disabled while the request runs. The countdown restarts only on a successful reply; a failed
		// one enables the button again.
		getVerifyCodeButton.setEnabled(false);
		showLoading(R.string.please_wait_moment);

		GetVerifyCodeRequest request = new GetVerifyCodeRequest();
		request.setMobile(phone);
		if (requestType == 3) {
			// Type 1 is set on the request only for the new-password flow. The other flows leave
			// the request's type as constructed.
			request.setType(1);
		}
		new NetworkTask(ServerConfig.getUrlGetCode(), request, GetVerifyCodeResponse.class, this).execute();
	}

	@Override
	public void onResponse(int requestId, Object request, Object response) {
		Response r = (Response) response;
		hideLoading();

		// Success needs request id 0, a non-null response and result 100. The request object's
		// class then decides which flow finished.
		if (requestId == 0 && r != null && r.getResult() == 100) {
			LoginRequest info = new LoginRequest();
			if (request instanceof GetVerifyCodeRequest) {
				showToast("验证码已发送，请注意查收");
				// Restarts the countdown from 60, with the button still disabled by
				// requestVerifyCode.
				countdownSeconds = 60;
				handler.postDelayed(countdownTask, 1000);

			} else if (request instanceof RegisterRequest) {
				Intent intent = new Intent();
				// The cast holds because register requests are sent with RegisterResponse.class.
				// The token goes back to the caller with RESULT_OK.
				RegisterResponse value = (RegisterResponse) response;
				intent.putExtra("token", value.getToken());
				setResult(RESULT_OK, intent);
				finish();

			} else if (request instanceof BindPhoneRequest) {
				Intent intent = new Intent();
				// The bound phone number goes back to the caller in the "phone" extra.
				intent.putExtra("phone", phone);
				setResult(RESULT_OK, intent);
				finish();

			} else if (request instanceof RetrievePasswordRequest) {

				AlertDialogBuilder builder = new AlertDialogBuilder(this);
				builder.setTitle(R.string.tip);
				// Back and outside touches cannot dismiss the dialog, so the user leaves it
				// through its button, which returns to LoginActivity.
				builder.getDialog().cancelable = false;
				builder.getDialog().canceledOnTouchOutside = false;
				builder.setMessage(R.string.retrieve_pw_success);
				builder.setPositiveButton(R.string.i_see, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						App.returnToActivity(LoginActivity.class);
					}
				});

				builder.show();
			}
		} else {
			if (request instanceof GetVerifyCodeRequest) {
				getVerifyCodeButton.setEnabled(true);
				// The cast holds because code requests are sent with GetVerifyCodeResponse.class.
				// A non-empty server message is shown in a dialog; otherwise SessionHandler
				// reports the result code.
				if (r != null && !TextUtils.isEmpty(((GetVerifyCodeResponse) r).getMsg())) {
					AlertDialogBuilder builder = new AlertDialogBuilder(this);
					builder.setTitle(R.string.tip);
					builder.setMessage(((GetVerifyCodeResponse) r).getMsg());
					builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.show();
				} else {
					SessionHandler.showError(this, requestId, r == null ? 100 : r.getResult());
				}
			} else {
				// Failures of the other requests go to SessionHandler.showError with the request
				// id.
				SessionHandler.showError(this, requestId, r == null ? 100 : r.getResult());
			}
		}
	}

}
