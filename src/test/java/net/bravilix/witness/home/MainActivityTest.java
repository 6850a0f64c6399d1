/*
 * Exercises MainActivity started the way the app starts it. start() launches SplashActivity with
 * the launcher intent, advances the looper past its delay, and builds MainActivity from the intent
 * the splash started, optionally adding a "from" extra. The tests reach the local server and MQTT
 * broker through TestSupport, so results are awaited with waitFor instead of being read at once.
 * Each home started is kept in the static started list and removed from the event bus after the
 * test, because AppState and the bus outlive one test. Helpers read the four tab views from the
 * shared container and check the current tab together with its indicator.
 */
package net.bravilix.witness.home;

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
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.bravilix.witness.R;
import net.bravilix.witness.TestSupport;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.data.manager.LoginType;
import net.bravilix.witness.data.manager.NotificationListener;
import net.bravilix.witness.geo.TopicMarker;
import net.bravilix.witness.map.BaseMarkerOverlay;
import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.LoginRequest;
import net.bravilix.witness.protocol.bean.LoginResponse;
import net.bravilix.witness.ui.activity.ChatActivity;
import net.bravilix.witness.ui.activity.MainActivity;
import net.bravilix.witness.ui.activity.NewTopicActivity;
import net.bravilix.witness.ui.activity.SplashActivity;
import net.bravilix.witness.ui.activity.settings.SettingsActivity;
import net.bravilix.witness.ui.discussion.TopicsFragment;

/**
 * The home screen reached through the real start (App, SplashActivity from the launcher intent,
 * then MainActivity), against the local server and broker.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Indicator ids in tab order, so INDICATORS[i] belongs to the view at index i of the content
	 * container; assertTab relies on this order.
	 */
	static final int[] INDICATORS = { R.id.map_indicator, R.id.activity_indicator, R.id.messages_indicator,
			R.id.profile_indicator };

	/**
	 * Shared by every test and emptied after each one, so it holds only the homes of the running
	 * test.
	 */
	static final List<MainActivity> started = new ArrayList<MainActivity>();

	/** MainActivity leaves the EventBus only when destroyed; drop this test's homes so later tests' events miss them. */
	@After
	public void leaveEventBus() {
		for (MainActivity main : started) {
			TestSupport.leaveHome(main);
		}
		started.clear();
	}

	/** The launcher starts the splash; the intent it opens after 2 s starts MainActivity (plus extras). */
	ActivityController<MainActivity> start(String from) {
		// The launcher action and category make the splash take its normal start path.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		// 2100 ms is just past the 2 s delay, so the splash has started its next activity before
		// that intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		// Reading the intent takes it off the splash shadow's queue of started activities.
		Intent next = shadowOf(splash).getNextStartedActivity();
		if (from != null) {
			next.putExtra("from", from);
		}
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
		started.add(main.get());
		return main;
	}

	static void loggedOut() {
		// Clears the session so the home starts logged out; the cast selects the setSession
		// overload taking a NotificationListener.
		AppState.getInstance().setSession((NotificationListener) null);
	}

	/** The tab views in the shared container: map, events, messages, profile. */
	static View tab(MainActivity main, int i) {
		return ((ViewGroup) main.findViewById(R.id.content)).getChildAt(i);
	}

	static void assertTab(MainActivity main, int selected) {
		// currentTab is read from the activity, and the loop then requires exactly one indicator
		// selected, the one with the same index.
		assertEquals(selected, main.currentTab);
		for (int i = 0; i < 4; i++) {
			assertEquals(i == selected, main.findViewById(INDICATORS[i]).isSelected());
		}
	}

	static TopicsFragment topics(MainActivity main) throws Exception {
		// mapFragment is private, so it is read by reflection; renaming the field breaks this
		// helper at run time, not at compile time.
		java.lang.reflect.Field f = MainActivity.class.getDeclaredField("mapFragment");
		f.setAccessible(true);
		return (TopicsFragment) f.get(main);
	}

	@Test
	public void indicatorsSwitchTabsAndPagingMovesOnlyTheIndicator() {
		loggedOut();
		MainActivity main = start(null).get();
		assertTab(main, 0);
		assertEquals(View.VISIBLE, tab(main, 0).getVisibility());
		for (int i = 1; i < 4; i++) {
			assertEquals(View.GONE, tab(main, i).getVisibility());
		}

		main.findViewById(R.id.messages_indicator).performClick();
		assertTab(main, 2);
		assertEquals(View.VISIBLE, tab(main, 2).getVisibility());
		assertEquals(View.GONE, tab(main, 1).getVisibility());
		// With messages selected, tab 1 is hidden while tab 0 stays shown.
		assertEquals(View.VISIBLE, tab(main, 0).getVisibility()); // the map is never unselected

		main.findViewById(R.id.profile_indicator).performClick();
		assertTab(main, 3);
		assertEquals(View.GONE, tab(main, 2).getVisibility());
		assertEquals(View.VISIBLE, tab(main, 3).getVisibility());

		// Calling onPageSelected moves currentTab and the indicator to 1, but the profile view
		// stays the visible one, as the asserts below show.
		main.onPageSelected(1);
		assertTab(main, 1);
		assertEquals(View.GONE, tab(main, 1).getVisibility());
		assertEquals(View.VISIBLE, tab(main, 3).getVisibility());
	}

	@Test
	public void newTopicAsksToLogInRefusesForbiddenUsersElsePublishesOntoTheMap() throws Exception {
		loggedOut();
		MainActivity main = start(null).get();
		View newTopic = main.findViewById(R.id.new_topic_indicator);
		newTopic.performClick();
		// Logged out, the click shows a dialog with the login message and starts no activity.
		AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(asked.isShowing());
		assertEquals(main.getString(R.string.login_dialog_message), shadowOf(asked).getMessage().toString());
		assertNull(shadowOf(main).getNextStartedActivity());

		TestSupport.loginFreshUser("secret1");
		// Status 1 and 2 must give the temporary and the permanent forbidden toast, and neither
		// starts the editor.
		AppState.getInstance().getUserInfo().setStatus(1);
		newTopic.performClick();
		TestSupport.waitFor(() -> main.getString(R.string.you_have_been_forbidden_temp)
				.equals(ShadowToast.getTextOfLatestToast()));
		AppState.getInstance().getUserInfo().setStatus(2);
		newTopic.performClick();
		TestSupport.waitFor(() -> main.getString(R.string.you_have_been_forbidden_forever)
				.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(main).getNextStartedActivity());

		AppState.getInstance().getUserInfo().setStatus(0);
		// Leaving the map first shows that a published topic brings the home back to tab 0.
		main.findViewById(R.id.profile_indicator).performClick(); // the new topic brings the map back
		newTopic.performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(NewTopicActivity.class.getName(), started.intent.getComponent().getClassName());
		// The editor is started for a result with this request code; receiveResult below passes
		// the same intent back so the home can match it.
		assertEquals(2012, started.requestCode);

		// The editor is built from the exact intent the home sent and publishes on the local
		// server; the tid it returns picks the marker out below.
		NewTopicActivity editor = Robolectric.buildActivity(NewTopicActivity.class, started.intent).setup().get();
		((EditText) editor.findViewById(R.id.title_input)).setText("home " + UUID.randomUUID());
		((EditText) editor.findViewById(R.id.content)).setText("posted from the home tab");
		editor.findViewById(R.id.publish).performClick();
		TestSupport.waitFor(editor::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		// -1 if the editor returned no tid, and then no marker matches.
		long tid = shadowOf(editor).getResultIntent().getLongExtra("tid", -1);

		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		assertTab(main, 0);
		// the new topic is put on the map at once, as a hot one (a map load still under way may
		// redraw the area later, so this is read before the looper runs again)
		TopicMarker shown = null;
		// Keeps the last marker with the new tid; if none matches, shown stays null and the
		// assertion throws.
		for (TopicMarker m : ((BaseMarkerOverlay) topics(main).getMapFragment().getMapView()).getMarkers()) {
			shown = m.getTopic() != null && m.getTopic().getTid() == tid ? m : shown;
		}
		assertEquals(1, shown.getTopic().getHot());
	}

	@Test
	public void unreadMessageShowsTheDotUntilReadAndSettingsLogoutClearsTheTab() throws Exception {
		TestSupport.loginFreshUser("secret1");
		// Two fresh users: the logged-in one receives. The partner is registered and logged in by
		// a direct request only to learn its uid, which leaves the session unchanged.
		long me = AppState.getInstance().getUid();
		String phone = TestSupport.freshPhone();
		TestSupport.register(phone, "secret2");
		LoginRequest login = new LoginRequest();
		login.setAccount(phone);
		login.setType(LoginType.PHONE.code);
		login.setPassword("secret2");
		long partner = ((LoginResponse) TestSupport.call(ServerConfig.getUrlLogin(), login, LoginResponse.class))
				.getUserinfo().getUserid();

		MainActivity main = start(null).get();
		View dot = main.findViewById(R.id.new_message_dot);
		assertEquals(View.GONE, dot.getVisibility());

		// A separate MQTT client with a random id publishes as the partner; the broker address
		// comes from a system property.
		MqttClient partnerPhone = new MqttClient(System.getProperty("witness.broker"), "t-" + UUID.randomUUID(),
				new MemoryPersistence());
		partnerPhone.connect();
		try {
			// The f field carries the partner's uid and c the text; the message goes to the alias
			// topic of the logged-in uid.
			String payload = new JSONObject().put("t", 0).put("f", partner).put("c", "hello").toString();
			// QoS 1 and not retained, so only a client subscribed at that moment receives it.
			partnerPhone.publish("alias/" + me, payload.getBytes(StandardCharsets.UTF_8), 1, false);
			TestSupport.waitFor(() -> dot.getVisibility() == View.VISIBLE);
		} finally {
			// Closed in finally, so the client is released even when waitFor fails.
			partnerPhone.disconnect();
			partnerPhone.close();
		}

		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("uid", partner)).setup();
		// A full create-to-destroy run of a chat with the partner must clear the dot; no message
		// is sent from it.
		chat.pause().stop().destroy();
		TestSupport.waitFor(() -> dot.getVisibility() == View.GONE);

		// logging out from Settings takes the conversation off the messages tab
		TestSupport.waitFor(() -> TestSupport.find(tab(main, 2), RecyclerView.class) != null);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.logout).performClick();
		TestSupport.waitFor(() -> TestSupport.find(tab(main, 2), RecyclerView.class) == null);
	}

	@Test
	public void loginAndLogoutEventsSwitchTheMessagesAndProfileTabs() throws Exception {
		loggedOut();
		MainActivity main = start(null).get();
		View profile = tab(main, 3);
		assertNotNull(profile.findViewById(R.id.login));
		assertNull(profile.findViewById(R.id.list));

		TestSupport.loginFreshUser("secret1"); // LoginHandler posts "login"
		// Once the event arrives, the profile tab swaps its login view for a list.
		TestSupport.waitFor(() -> profile.findViewById(R.id.list) != null);
		assertNull(profile.findViewById(R.id.login));

		net.bravilix.witness.data.SessionHandler.handleLoggedInElsewhere(main); // posts "logout"
		TestSupport.waitFor(() -> profile.findViewById(R.id.login) != null);
		assertNull(profile.findViewById(R.id.list));
	}

	@Test
	public void aDestroyedHomeHearsNoMoreLogins() throws Exception {
		loggedOut();
		ActivityController<MainActivity> home = start(null);
		View profile = tab(home.get(), 3);
		// Destroying the home ends its event handling, so the login below must leave the login
		// view in place.
		home.pause().stop().destroy();
		TestSupport.loginFreshUser("secret1"); // LoginHandler posts "login"
		TestSupport.waitFor(() -> true);
		assertNotNull(profile.findViewById(R.id.login));
	}

	@Test
	public void notificationLaunchOpensTheEventsTab() {
		loggedOut();
		MainActivity main = start("notification").get();
		assertTab(main, 1);
		assertEquals(View.VISIBLE, tab(main, 1).getVisibility());

		ActivityController<MainActivity> again = start(null);
		assertTab(again.get(), 0);
		// newIntent reaches the running home: "notification" selects the events tab, and another
		// "from" value leaves the current tab as it was.
		again.newIntent(new Intent(again.get(), MainActivity.class).putExtra("from", "notification"));
		assertTab(again.get(), 1);
		again.newIntent(new Intent(again.get(), MainActivity.class).putExtra("from", "other"));
		assertTab(again.get(), 1);
	}

	@Test
	public void backMovesTheTaskBehindWithoutFinishing() {
		loggedOut();
		MainActivity main = start(null).get();
		// Back must neither finish the home nor change its tab.
		main.onBackPressed();
		assertFalse(main.isFinishing());
		assertTab(main, 0);
	}
}
