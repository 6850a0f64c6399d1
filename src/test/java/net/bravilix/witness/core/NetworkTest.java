/*
 * Runs network tasks against the local server and checks what their response handler receives: an
 * error code and the decoded answer. The single handler writes the shared fields error, answer and
 * answered. Tests that call execute() poll answered through TestSupport.waitFor.
 * failuresGiveTheirErrorCodes calls run() instead and asserts right after each call, so those
 * requests are expected to reach the handler before run() returns, and each one overwrites the
 * fields.
 */
package net.bravilix.witness.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import net.bravilix.witness.App;
import net.bravilix.witness.BuildFlags;
import net.bravilix.witness.R;
import net.bravilix.witness.TestSupport;
import net.bravilix.witness.data.ResponseHandler;
import net.bravilix.witness.data.SessionHandler;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.data.message.NetworkTask;
import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.AliveCheckRequest;
import net.bravilix.witness.protocol.bean.AliveCheckResponse;
import net.bravilix.witness.protocol.bean.LoginRequest;
import net.bravilix.witness.protocol.bean.LoginResponse;
import net.bravilix.witness.protocol.bean.Response;

/**
 * The network layer against the local server: answers on the main thread, the error codes, the
 * session kept fresh (401), the notice when the account is used elsewhere (402) and the pages a
 * release build opens.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

	/**
	 * Starts at -1, so a value of -1 means no handler call has happened yet. Nothing resets these
	 * fields between requests within one test, so a test that makes several requests reads only
	 * the latest values.
	 */
	int error = -1;
	Object answer;
	boolean answered;

	/**
	 * Copies the error and the response into the test's fields and marks the request answered. The
	 * request argument is ignored.
	 */
	final ResponseHandler handler = new ResponseHandler() {
		@Override
		public void onResponse(int error, Object request, Object response) {
			NetworkTest.this.error = error;
			answer = response;
			answered = true;
		}
	};

	@Test
	public void expiredTokenLogsInAgainAndRepeats() throws Exception {
		TestSupport.loginFreshUser("secret1");
		// Replaces the valid token with one the server will not accept, so the next request takes
		// the expired-session path. The test expects the task to log in again and repeat the
		// request on its own, so the handler sees error 0 and a real answer.
		AppState.getInstance().getSession().accessToken = "expired";

		new NetworkTask(ServerConfig.getUrlAliveCheck(), new AliveCheckRequest(), AliveCheckResponse.class, handler).execute();
		TestSupport.waitFor(() -> answered);
		assertEquals(0, error);
		assertEquals(100, ((AliveCheckResponse) answer).getResult());
		// A new token was stored in the session, and the app still counts as logged in.
		assertNotEquals("expired", AppState.getInstance().getSession().getToken());
		assertTrue(AppState.getInstance().isLoggedIn());
	}

	@Test
	public void loginElsewhereShowsNotice() throws Exception {
		String phone = TestSupport.loginFreshUser("secret1");
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// The screen is registered with App here and removed at the end of the test, so later
		// tests do not see it.
		App.addActivity(screen);
		// the same account logs in on another device, so this device's token is replaced
		LoginRequest other = new LoginRequest();
		other.setAccount(phone);
		other.setPassword("secret1");
		// TestSupport.call makes this second login directly, so it is complete before the alive
		// check below is sent with the now-replaced token.
		assertEquals(100, ((LoginResponse) TestSupport.call(ServerConfig.getUrlLogin(), other, LoginResponse.class)).getResult());

		new NetworkTask(ServerConfig.getUrlAliveCheck(), new AliveCheckRequest(), AliveCheckResponse.class, handler).execute();
		TestSupport.waitFor(() -> answered);
		// The 402 is read from the decoded response's result, not from the error code, so the
		// server's reply is expected to parse normally.
		int result = ((Response) answer).getResult();
		assertEquals(402, result);
		// Both codes are passed to showError. The test expects it to raise an AlertDialog on the
		// given screen carrying the loggedin_on_other_device1 text.
		SessionHandler.showError(screen, error, result);

		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(notice);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.loggedin_on_other_device1),
				org.robolectric.Shadows.shadowOf(notice).getMessage().toString());
		App.removeActivity(screen);
	}

	@Test
	public void failuresGiveTheirErrorCodes() {
		// no such path: the server answers 404
		new NetworkTask(ServerConfig.getHost() + "no/such/path", new AliveCheckRequest(), Response.class, handler).run();
		// The handler has already run by this point, because run() was called rather than
		// execute(). The 404 is expected to map to error 5, with no answer.
		assertEquals(5, error);
		assertNull(answer);
		// nothing listens there
		new NetworkTask("http://127.0.0.1:1/user/keepalive", new AliveCheckRequest(), Response.class, handler).run();
		assertEquals(2, error);
		// an answer that is not the expected JSON
		new NetworkTask(ServerConfig.getUrlAliveCheck(), new AliveCheckRequest(), Integer.class, handler).run();
		// Asking for Integer.class makes the JSON body fail to map, which is expected to give
		// error 4.
		assertEquals(4, error);
	}

	@Test
	public void aReleaseBuildOpensTheReleasePages() {
		// The two asserts that follow only mean something while the test build reports release. If
		// that changes, this line fails first.
		assertTrue(BuildFlags.isRelease());
		assertEquals(ServerConfig.URL_USER_PROTOCOL_RELEASE, ServerConfig.getUrlUserProtocol());
		assertEquals(ServerConfig.URL_POSTING_RULES_RELEASE, ServerConfig.getUrlByName(ServerConfig.TAG_POST_RULE));
	}
}
