/*
 * Starts SplashActivity under Robolectric and checks what the start does: the version label, the
 * timed move to the main screen, a stored session logged in again, and the server config applied
 * and cached. storeSession writes a session through SessionLoader with a token the server rejects,
 * then puts the copy read back from storage into AppState. A launch then meets the same state a
 * restart would. Server calls are asynchronous, so results are polled with TestSupport.waitFor.
 */
package net.bravilix.witness.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import net.bravilix.witness.R;
import net.bravilix.witness.TestSupport;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.data.manager.LoginState;
import net.bravilix.witness.data.manager.NotificationListener;
import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.ConfigResponse;
import net.bravilix.witness.protocol.bean.Request;
import net.bravilix.witness.protocol.json_obj.Config;
import net.bravilix.witness.ui.activity.SplashActivity;
import net.bravilix.witness.util.thirdpartyaccount.SessionLoader;

/**
 * The start: the config fetched, the splash screen, and the stored session logged in again while
 * it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * The MAIN/LAUNCHER intent is the one a home-screen start sends. setup() takes the activity
	 * through create, start and resume before it returns.
	 */
	static ActivityController<SplashActivity> launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(SplashActivity.class, intent).setup();
	}

	/** A session stored on an earlier run, with a token the server no longer knows. */
	static void storeSession(String phone, String password) {
		NotificationListener stored = TestSupport.phoneSession(phone, password);
		// Marks the stored session as logged in, so the start treats it as one to log in again.
		// The expired token then forces a real login with the stored account and password.
		stored.setLoginState(LoginState.LOGIN);
		stored.accessToken = "expired";
		SessionLoader loader = new SessionLoader(RuntimeEnvironment.getApplication());
		loader.save(stored);
		// AppState gets the copy loaded back from storage, not the object built above.
		AppState.getInstance().setSession(loader.load(true));
	}

	@Test
	public void splashShowsVersionThenOpensMain() {
		// An empty session, so the splash has no stored login to retry.
		AppState.getInstance().setSession(new NotificationListener());
		SplashActivity splash = launch().get();
		assertEquals("1.0", ((TextView) splash.findViewById(R.id.version)).getText().toString());

		// The main looper is paused. Nothing has started after 1900 ms, and MainActivity has
		// started 200 ms later, so the move falls between 1.9 s and 2.1 s. The splash is also
		// finished.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals("net.bravilix.witness.ui.activity.MainActivity", next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void storedSessionIsLoggedInAgainAtStart() throws Exception {
		String phone = TestSupport.freshPhone();
		TestSupport.register(phone, "secret1");
		storeSession(phone, "secret1");
		// The stored token is expired, so nothing counts as logged in before launch.
		assertFalse(AppState.getInstance().isLoggedIn());

		launch();
		TestSupport.waitFor(() -> AppState.getInstance().isLoggedIn());
		String token = AppState.getInstance().getSession().getToken();
		assertNotEquals("expired", token);
		// The fresh token was also written back to storage, not only into AppState.
		assertEquals(token, new SessionLoader(RuntimeEnvironment.getApplication()).load(true).getToken());
	}

	@Test
	public void wrongStoredPasswordLeavesAppLoggedOut() throws Exception {
		String phone = TestSupport.freshPhone();
		TestSupport.register(phone, "secret1");
		storeSession(phone, "wrong1");

		launch();
		// Clearing the password is the sign that the failed login has been handled. isLoggedIn()
		// was already false before launch, so it cannot serve as the wait condition.
		TestSupport.waitFor(() -> AppState.getInstance().getSession().getPassword() == null);
		assertFalse(AppState.getInstance().isLoggedIn());
		// A failed re-login also removes the account from storage.
		assertNull(new SessionLoader(RuntimeEnvironment.getApplication()).load(true).getAccount());
	}

	@Test
	public void configIsFetchedAndAppliedAtStart() {
		// the app's start (App.onCreate) asked the server for the config
		TestSupport.waitFor(() -> new File(RuntimeEnvironment.getApplication().getCacheDir(), "config").exists());
		// Fetches the config a second time for comparison. This assumes the server returns the
		// same config on both calls.
		Config served = ((ConfigResponse) TestSupport.call(ServerConfig.getUrlConfig(), new Request(), ConfigResponse.class)).getConfigs();
		Config applied = AppState.getInstance().getConfig();
		assertEquals(served.network_timeout, applied.network_timeout);
		assertEquals(served.cache_topic_count, applied.cache_topic_count);
		// kept for the next start
		assertEquals(served.admin_id_list, Config.read().admin_id_list);
		assertEquals(served.cache_section_count, Config.read().cache_section_count);
	}
}
