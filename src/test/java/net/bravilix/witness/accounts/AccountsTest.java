/*
 * Drives the account screens under Robolectric against a running server by clicking real views,
 * then checks AppState, the stored session, started intents, toasts and dialogs. Each test begins
 * logged out because of loggedOut, and registers a fresh phone through TestSupport when it needs
 * an existing account. TestSupport.waitFor is used throughout because the screens reach the server
 * off the main thread. start, type, started and latestDialogMessage drive and read the screens.
 * serverLogin asks the server directly, so a test can check an account's state without the UI.
 */
package net.bravilix.witness.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import net.bravilix.witness.R;
import net.bravilix.witness.TestSupport;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.data.manager.LoginType;
import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.ActivityListRequest;
import net.bravilix.witness.protocol.bean.ActivityListResponse;
import net.bravilix.witness.protocol.bean.LoginRequest;
import net.bravilix.witness.protocol.bean.Response;
import net.bravilix.witness.ui.activity.ActivityActivity;
import net.bravilix.witness.ui.activity.FirstLoginActivity;
import net.bravilix.witness.ui.activity.VerifyPhoneActivity;
import net.bravilix.witness.ui.activity.accounts.BindPhoneActivity;
import net.bravilix.witness.ui.activity.accounts.LoginActivity;
import net.bravilix.witness.ui.activity.accounts.ModifyPasswordActivity;
import net.bravilix.witness.ui.activity.accounts.RegisterActivity;
import net.bravilix.witness.ui.activity.accounts.RetrievePasswordActivity;
import net.bravilix.witness.util.thirdpartyaccount.SessionLoader;

/**
 * Accounts against the local server: log in, register, reset and change the password, bind a phone,
 * third-party sign-in, and the SMS code screen; plus the rules (empty fields, wrong password, wrong code).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	/**
	 * Set only by onLogin when the app posts on the "login" tag, and it changes only while this
	 * test object is registered with the default EventBus.
	 */
	boolean loginPosted;

	@Subscriber(tag = "login")
	void onLogin() {
		loginPosted = true;
	}

	/**
	 * setup runs the create, start and resume lifecycle, so the views exist and anything the
	 * activity does on creation has already happened before the test touches it.
	 */
	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Sets the text directly, so no key events are simulated.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The screen the activity started (for result or not), waited for. */
	static Intent started(Activity a) {
		// getNextStartedActivity removes the intent it returns, so each call uses up one started
		// intent and a later call on the same activity sees the next one.
		ShadowActivity s = shadowOf(a);
		// A one-element array lets the lambda hand the popped intent out of the wait loop.
		Intent[] next = new Intent[1];
		TestSupport.waitFor(() -> (next[0] = s.getNextStartedActivity()) != null);
		return next[0];
	}

	static String latestDialogMessage() {
		// Null until some AlertDialog has been shown, so waitFor loops that compare this with a
		// resource string simply keep polling.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The server's answer to a login with this account and password. */
	static int serverLogin(String account, String password) {
		// Sends a phone-type LoginRequest outside the UI and returns only the numeric result.
		// Callers pass the full account with its +86 prefix, while the login screen is filled with
		// the bare number.
		LoginRequest request = new LoginRequest();
		request.setAccount(account);
		request.setType(LoginType.PHONE.code);
		request.setPassword(password);
		return ((Response) TestSupport.call(ServerConfig.getUrlLogin(), request, Response.class)).getResult();
	}

	/** Enters the logged SMS code on the verify screen and submits it. */
	static VerifyPhoneActivity verify(Intent intent, String code) {
		// The code must already be known here: callers read it from TestSupport.smsCode after the
		// previous screen asked for it.
		VerifyPhoneActivity v = start(VerifyPhoneActivity.class, intent);
		type(v, R.id.verify_code, code);
		v.findViewById(R.id.submit).performClick();
		return v;
	}

	@Before
	public void loggedOut() {
		// Clears any session left by an earlier test, which would otherwise make isLoggedIn true
		// before any login.
		AppState.getInstance().setSession(null);
	}

	@Test
	public void loginWithPhoneKeepsTheSessionAndPostsLogin() throws Exception {
		String phone = TestSupport.freshPhone();
		TestSupport.register("+86" + phone, "secret1");
		// Registered only around this login and unregistered right after loginPosted turns true,
		// so the flag reflects this click alone.
		EventBus.getDefault().register(this);

		LoginActivity login = start(LoginActivity.class, null);
		// The screen gets the bare number, yet the mobile asserted below carries +86, so the
		// stored user info holds the prefixed form.
		type(login, R.id.id, phone);
		type(login, R.id.password, "secret1");
		login.findViewById(R.id.login).performClick();
		// isFinishing becoming true is the signal that the asynchronous login has completed.
		TestSupport.waitFor(login::isFinishing);

		assertTrue(AppState.getInstance().isLoggedIn());
		assertEquals("+86" + phone, AppState.getInstance().getUserInfo().getMobile());
		// SessionLoader reads the persisted session, so this checks that the token was written to
		// storage and not only held in AppState.
		assertEquals(AppState.getInstance().getSession().getToken(), new SessionLoader(login).load(true).getToken());
		TestSupport.waitFor(() -> loginPosted);
		EventBus.getDefault().unregister(this);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// A follow-up screen would leave an intent here, as registration does with
		// FirstLoginActivity.
		assertNull(shadowOf(login).getNextStartedActivity()); // not a new account

		LoginActivity byMail = start(LoginActivity.class, null); // the seeded user's e-mail address
		type(byMail, R.id.id, "xiaoan@example.com");
		type(byMail, R.id.password, "seed123");
		byMail.findViewById(R.id.login).performClick();
		TestSupport.waitFor(byMail::isFinishing);
		// Login by e-mail resolves to the seeded account, whose full prefixed mobile is asserted.
		assertEquals("+8610000000001", AppState.getInstance().getUserInfo().getMobile());
	}

	@Test
	public void emptyFieldsAndWrongPasswordAreToldAndNothingIsStored() throws Exception {
		String phone = TestSupport.freshPhone();
		TestSupport.register("+86" + phone, "secret1");
		LoginActivity login = start(LoginActivity.class, null);

		// Each click fills in one more field, so the three toasts show that the checks run in
		// order: account, then empty password, then length.
		login.findViewById(R.id.login).performClick();
		TestSupport.waitFor(() -> "请输入账号".equals(ShadowToast.getTextOfLatestToast()));
		type(login, R.id.id, phone);
		login.findViewById(R.id.login).performClick();
		TestSupport.waitFor(() -> "密码不能为空".equals(ShadowToast.getTextOfLatestToast()));
		// "short" has five characters: not empty, but still refused by the length check before
		// anything is sent.
		type(login, R.id.password, "short");
		login.findViewById(R.id.login).performClick();
		TestSupport.waitFor(() -> "密码不能少于6位".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog()); // nothing was sent

		type(login, R.id.password, "wrong-password");
		login.findViewById(R.id.login).performClick();
		// A wrong password of acceptable length does reach the server. The refusal comes back as a
		// dialog, not a toast, and the screen stays open.
		TestSupport.waitFor(() -> string(R.string.password_error).equals(latestDialogMessage()));
		assertFalse(login.isFinishing());
		assertFalse(AppState.getInstance().isLoggedIn());
		// A null token read back from storage shows that the refused login persisted nothing.
		assertNull(new SessionLoader(login).load(true).getToken());
	}

	@Test
	public void registerWithSmsCodeThenLogsInAsNewAccount() throws Exception {
		String phone = TestSupport.freshPhone();
		RegisterActivity register = start(RegisterActivity.class, null);
		type(register, R.id.id, phone);
		type(register, R.id.password, "secret1");
		// The click does not finish the registration; it opens the verify screen with req_type 1.
		register.findViewById(R.id.login).performClick();
		Intent verifyIntent = started(register);
		assertEquals(VerifyPhoneActivity.class.getName(), verifyIntent.getComponent().getClassName());
		assertEquals(1, verifyIntent.getIntExtra("req_type", 0));

		// The code is read back through TestSupport.smsCode, so it is the one issued when the
		// register click requested it.
		VerifyPhoneActivity verify = verify(verifyIntent, TestSupport.smsCode("+86" + phone));
		TestSupport.waitFor(verify::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
		assertNotNull(shadowOf(verify).getResultIntent().getStringExtra("token"));

		// The two activities are built separately, so the verify result is handed to the register
		// screen by hand. Only after that does it log in and open FirstLoginActivity.
		shadowOf(register).receiveResult(verifyIntent, Activity.RESULT_OK, shadowOf(verify).getResultIntent());
		Intent next = started(register);
		assertEquals(FirstLoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(AppState.getInstance().isLoggedIn());
		assertEquals("+86" + phone, AppState.getInstance().getUserInfo().getMobile());
	}

	@Test
	public void wrongCodeIsRefusedAndNoAccountIsMade() throws Exception {
		String phone = TestSupport.freshPhone();
		RegisterActivity register = start(RegisterActivity.class, null);
		type(register, R.id.id, phone);
		type(register, R.id.password, "secret1");
		register.findViewById(R.id.login).performClick();
		Intent verifyIntent = started(register);
		String code = TestSupport.smsCode("+86" + phone);

		// Picks a code that cannot match the real one: 111111 if the real code happens to be
		// 000000, otherwise 000000.
		VerifyPhoneActivity verify = verify(verifyIntent, code.equals("000000") ? "111111" : "000000");
		TestSupport.waitFor(() -> string(R.string.code_error).equals(latestDialogMessage()));
		assertFalse(verify.isFinishing());
		// Checked against the server without the UI, so the assertion covers the account itself
		// and not just the screen.
		assertEquals(303, serverLogin("+86" + phone, "secret1"));

		type(verify, R.id.verify_code, ""); // an empty code is not sent
		verify.findViewById(R.id.submit).performClick();
		TestSupport.waitFor(() -> "请输入验证码".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void forgottenPasswordIsResetWithSmsCode() throws Exception {
		String phone = TestSupport.freshPhone();
		TestSupport.register("+86" + phone, "oldpass1");
		LoginActivity login = start(LoginActivity.class, null);
		login.findViewById(R.id.forget_password).performClick();
		// Tapping the forget-password link opens RetrievePasswordActivity and does not finish the
		// login screen.
		Intent retrieveIntent = started(login);
		assertEquals(RetrievePasswordActivity.class.getName(), retrieveIntent.getComponent().getClassName());

		// Reuses the captured intent, so the retrieve screen gets whatever extras the login screen
		// put in it.
		RetrievePasswordActivity retrieve = start(RetrievePasswordActivity.class, retrieveIntent);
		type(retrieve, R.id.id, phone);
		retrieve.findViewById(R.id.login).performClick();
		Intent verifyIntent = started(retrieve);
		// Here req_type is 3, and unlike in registration the verify screen also takes the new
		// password.
		assertEquals(3, verifyIntent.getIntExtra("req_type", 0));

		VerifyPhoneActivity verify = start(VerifyPhoneActivity.class, verifyIntent);
		type(verify, R.id.verify_code, TestSupport.smsCode("+86" + phone));
		type(verify, R.id.password, "newpass1");
		verify.findViewById(R.id.submit).performClick();
		TestSupport.waitFor(() -> string(R.string.retrieve_pw_success).equals(latestDialogMessage()));

		// The new password now logs in, and the old one gets a different result, so the reset
		// replaced it.
		assertEquals(100, serverLogin("+86" + phone, "newpass1"));
		assertEquals(302, serverLogin("+86" + phone, "oldpass1"));
	}

	@Test
	public void qqSignInThenBindPhone() throws Exception {
		// Set only around the QQ click and cleared in finally so no later test sees it. freshPhone
		// makes the value unique per run.
		System.setProperty("witness.sso.id", "qq" + TestSupport.freshPhone());
		try {
			LoginActivity login = start(LoginActivity.class, null);
			login.findViewById(R.id.login_qq).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the user info is asked for after 3 s
			Intent first = started(login);
			assertEquals(FirstLoginActivity.class.getName(), first.getComponent().getClassName());
			// Defaults to -1, so reading 1 shows the extra was really set from the signed-in
			// user's info.
			assertEquals(1, first.getIntExtra("gender", -1));
			assertTrue(AppState.getInstance().isLoggedIn());
		} finally {
			System.clearProperty("witness.sso.id");
		}

		// joining the seeded event that needs a bound phone asks to bind one
		AppState.getInstance().setActivities(((ActivityListResponse) TestSupport.call(ServerConfig.getUrlActivityList(),
				new ActivityListRequest(), ActivityListResponse.class)).getActivities());
		// The activity list is put into AppState from the server just before this start.
		ActivityActivity event = start(ActivityActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityActivity.class).putExtra("aid", 3L));
		event.findViewById(R.id.join).performClick();
		// Confirming the prompt opens the bind screen, whose intent is then taken from the event
		// screen's started activities.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		String phone = TestSupport.freshPhone();
		BindPhoneActivity bind = start(BindPhoneActivity.class, started(event));
		type(bind, R.id.id, phone);
		bind.findViewById(R.id.login).performClick();
		Intent verifyIntent = started(bind);
		// Binding uses req_type 2.
		assertEquals(2, verifyIntent.getIntExtra("req_type", 0));
		VerifyPhoneActivity verify = verify(verifyIntent, TestSupport.smsCode("+86" + phone));
		TestSupport.waitFor(verify::isFinishing);

		// The verify screen's own result code and intent are passed on, so bind finishes only
		// because verification succeeded.
		shadowOf(bind).receiveResult(verifyIntent, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
		assertTrue(bind.isFinishing());
		assertEquals("+86" + phone, AppState.getInstance().getUserInfo().getMobile());
	}

	@Test
	public void codeIsSentAgainAfterTheCountdown() throws Exception {
		// These extras match what registration passes, with req_type 1 and the phone and password
		// already known.
		String phone = "+86" + TestSupport.freshPhone();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyPhoneActivity.class);
		intent.putExtra("phone", phone);
		intent.putExtra("pw", "secret1");
		intent.putExtra("req_type", 1);
		VerifyPhoneActivity verify = start(VerifyPhoneActivity.class, intent);
		TextView again = verify.findViewById(R.id.get_verify_code);
		// The resend link is disabled as soon as the screen starts, so the countdown begins on
		// creation.
		assertFalse(again.isEnabled());
		// One idle second lets the first countdown tick set the label, formatted here with 60.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(verify.getString(R.string.reget_verify_code, 60), again.getText().toString());
		// Sixty more seconds run the countdown out, which enables the link again and switches it
		// to the plain resend label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(again.isEnabled());
		assertEquals(verify.getString(R.string.reget_verify_code1), again.getText().toString());

		again.performClick();
		// The click disables the link at once, before any reply from the server.
		assertFalse(again.isEnabled());
		// Read after the resend, so the final submit uses the resent code.
		String code = TestSupport.smsCode(phone);
		TestSupport.waitFor(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(verify.getString(R.string.reget_verify_code, 60), again.getText().toString());

		type(verify, R.id.verify_code, code);
		verify.findViewById(R.id.submit).performClick();
		TestSupport.waitFor(verify::isFinishing);
		// The account exists with the password from the extras, so the resent code completed the
		// registration.
		assertEquals(100, serverLogin(phone, "secret1"));
	}

	@Test
	public void changingThePasswordSavesTheSessionAgain() throws Exception {
		// Leaves AppState logged in, which the password screen needs, and returns the account in
		// the form serverLogin takes.
		String phone = TestSupport.loginFreshUser("secret1");
		ModifyPasswordActivity modify = start(ModifyPasswordActivity.class, null);

		type(modify, R.id.password, "wrong-old");
		type(modify, R.id.password1, "secret2");
		modify.findViewById(R.id.sure).performClick();
		TestSupport.waitFor(() -> string(R.string.ori_password_error).equals(latestDialogMessage()));
		// The refused change leaves the password in the in-memory session unchanged.
		assertEquals("secret1", AppState.getInstance().getSession().getPassword());

		type(modify, R.id.password, "secret1");
		modify.findViewById(R.id.sure).performClick();
		TestSupport.waitFor(modify::isFinishing);
		// The new password is written to the persisted session as well as to the server.
		assertEquals("secret2", new SessionLoader(modify).load(true).getPassword());
		assertEquals(100, serverLogin(phone, "secret2"));
	}
}
