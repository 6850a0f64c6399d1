/*
 * Hosts UserCenterFragment by hand in a plain BaseActivity and drives it against the local server.
 * It attaches the fragment, creates its view and resumes it without a FragmentManager. Some checks
 * count requests in the server's log file, such as keepalive for the pull to refresh and logout
 * for the settings screen; that log grows across tests, so each check compares a count before and
 * after. Private fields are reached by reflection for the list rows, the refresh listener and the
 * cover picker. The logout broadcast, the event broadcast and preferences connect the tab to the
 * other screens.
 */
package net.bravilix.witness.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import net.bravilix.witness.R;
import net.bravilix.witness.TestSupport;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.AliveCheckRequest;
import net.bravilix.witness.protocol.bean.AliveCheckResponse;
import net.bravilix.witness.protocol.bean.LoginRequest;
import net.bravilix.witness.protocol.bean.LoginResponse;
import net.bravilix.witness.protocol.json_obj.UserInfo;
import net.bravilix.witness.ui.activity.FriendListActivity;
import net.bravilix.witness.ui.activity.MainActivity;
import net.bravilix.witness.ui.activity.MyTieziActivity;
import net.bravilix.witness.ui.activity.NotificationCenterActivity;
import net.bravilix.witness.ui.activity.accounts.LoginActivity;
import net.bravilix.witness.ui.activity.accounts.RegisterActivity;
import net.bravilix.witness.ui.activity.settings.SettingsActivity;
import net.bravilix.witness.ui.base.BaseActivity;
import net.bravilix.witness.ui.cover.CoverTipDialog;
import net.bravilix.witness.ui.dialogs.ImageSelectListener;
import net.bravilix.witness.ui.usercenter.FriendsView;
import net.bravilix.witness.ui.usercenter.HeadView;
import net.bravilix.witness.ui.usercenter.LocationCardView;
import net.bravilix.witness.ui.usercenter.SubjectsView;
import net.bravilix.witness.ui.usercenter.UserCenterFragment;
import net.bravilix.witness.ui.views.PullListener;
import net.bravilix.witness.util.PreferenceHelper;

/**
 * The profile tab (hosted as MainActivity hosts it, in a plain BaseActivity) against the local
 * server: logged out, logged in, pull to refresh, the notification dot, settings and its log-out;
 * plus the privacy rules of the rows and the one receiver per login.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTabTest {

	/**
	 * The log's path comes from the witness.server.log system property; the whole file is read on
	 * every call.
	 */
	static String serverLog() throws Exception {
		return new String(Files.readAllBytes(Paths.get(System.getProperty("witness.server.log"))), StandardCharsets.UTF_8);
	}

	/**
	 * Restarting the search one character past each hit counts overlapping matches too, e.g. "aa"
	 * occurs twice in "aaa".
	 */
	static int count(String text, String part) {
		int n = 0;
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
			n++;
		}
		return n;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Set by openTab and shared by row() and pull(), so those helpers need openTab to run first.
	 */
	Activity host;
	UserCenterFragment tab;

	void openTab() {
		host = Robolectric.buildActivity(BaseActivity.class).setup().get();
		tab = new UserCenterFragment();
		// Attaching comes first because the view the fragment makes needs its host; onResume runs
		// last, after the view is the host's content.
		tab.onAttach(host);
		host.setContentView(tab.onCreateView(host.getLayoutInflater(), null, null));
		tab.onResume();
	}

	/** The rows of the logged-in list, made as the list makes them. */
	View row(int position) {
		// The tab's listView field holds a wrapper whose private adapter makes the rows.
		Object list = ReflectionHelpers.getField(tab, "listView");
		BaseAdapter adapter = ReflectionHelpers.getField(list, "adapter");
		// A null convertView makes a fresh row each call, built inside the host's list view as its
		// parent.
		return adapter.getView(position, null, (android.view.ViewGroup) host.findViewById(R.id.list));
	}

	@Before
	public void loggedOut() {
		// A null session starts every test logged out; tests that need a user log in themselves.
		AppState.getInstance().setSession(null);
		// the one-time cover tip needs MainActivity's tab; it has its own test
		AppState.getInstance().appInitializer.coverTipShown = true;
	}

	@Test
	public void loggedOutBannerLogsInAndSettingsLogsOut() throws Exception {
		openTab();
		// Logged out, the tab shows the login banner with no list, and the notification button is
		// gone.
		assertNull(host.findViewById(R.id.list));
		assertEquals(View.GONE, host.findViewById(R.id.event).getVisibility());
		ShadowActivity shadow = shadowOf(host);
		host.findViewById(R.id.login).performClick();
		ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// The banner's login starts with request code 2008 and register with 2009; the test
		// replays 2008 below.
		assertEquals(2008, login.requestCode);
		host.findViewById(R.id.register).performClick();
		ShadowActivity.IntentForResult register = shadow.getNextStartedActivityForResult();
		assertEquals(RegisterActivity.class.getName(), register.intent.getComponent().getClassName());
		assertEquals(2009, register.requestCode);

		TestSupport.loginFreshUser("secret1");
		// Logging in happens outside the tab, so the tab switches to the list only when handed
		// this login result.
		tab.onActivityResult(2008, Activity.RESULT_OK, null);
		assertNotNull(host.findViewById(R.id.list));
		assertNull(host.findViewById(R.id.login));

		host.findViewById(R.id.setting).performClick();
		Intent settingsIntent = shadow.getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), settingsIntent.getComponent().getClassName());
		Activity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
		// The log counts all logouts from earlier tests, so only the increase is checked.
		int logouts = count(serverLog(), "user/logout");
		settings.findViewById(R.id.logout).performClick();
		// The test never calls the tab after the click, so the banner's return shows the tab
		// learned of the logout by itself.
		TestSupport.waitFor(() -> host.findViewById(R.id.login) != null);
		assertFalse(AppState.getInstance().isLoggedIn());
		assertTrue(settings.isFinishing());
		assertEquals(logouts + 1, count(serverLog(), "user/logout"));
	}

	@Test
	public void loggedInShowsTheUserAndPullRefreshesIt() throws Exception {
		TestSupport.loginFreshUser("secret1");
		UserInfo user = AppState.getInstance().getUserInfo();
		openTab();
		// Name and user number are read from the whole window, since they sit outside the list
		// rows.
		assertEquals(user.getNickname(), text(host.getWindow().getDecorView(), R.id.name));
		assertEquals(user.getUsername(), text(host.getWindow().getDecorView(), R.id.witness_id));

		// Rows by position: 0 signature, 1 friends, 2 topics, 3 zodiac; a fresh user has empty
		// texts in the first three.
		assertEquals(string(R.string.signature_empty), text(row(0), R.id.signature_value));
		View friends = row(1);
		assertEquals("0", text(friends, R.id.friends_count));
		assertEquals(string(R.string.friens_list_empty1), text(friends, R.id.empty_text));
		friends.performClick();
		Intent friendList = shadowOf(host).getNextStartedActivity();
		assertEquals(FriendListActivity.class.getName(), friendList.getComponent().getClassName());
		assertEquals(user.getUserid(), friendList.getLongExtra("uid", 0));
		View topics = row(2);
		assertEquals(string(R.string.user_topic_is_empty), text(topics, R.id.empty_text));
		topics.performClick();
		Intent topicList = shadowOf(host).getNextStartedActivity();
		assertEquals(MyTieziActivity.class.getName(), topicList.getComponent().getClassName());
		assertEquals(user.getUserid(), topicList.getLongExtra("uid", 0));
		// The topic list gets both the uid and the nickname as extras.
		assertEquals(user.getNickname(), topicList.getStringExtra("nickname"));
		assertEquals(user.getZodiacName(), text(row(3), R.id.tvTitle));

		int checks = count(serverLog(), "user/keepalive");
		Object list = ReflectionHelpers.getField(tab, "listView");
		// The pull listener lives two levels down: the wrapper's own listView field holds
		// refreshListener.
		PullListener refresh = ReflectionHelpers.getField(ReflectionHelpers.getField(list, "listView"), "refreshListener");
		refresh.onRefresh();
		TestSupport.waitFor(() -> {
			try {
				// The request shows in the server log before the reply is handled, so the next
				// wait is still needed.
				return count(serverLog(), "user/keepalive") > checks;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// An identity check: the refresh puts a new UserInfo object in AppState, and the next line
		// shows it is still the same user.
		TestSupport.waitFor(() -> AppState.getInstance().getUserInfo() != user);
		assertEquals(user.getUserid(), AppState.getInstance().getUserInfo().getUserid());
	}

	@Test
	public void notificationButtonShowsTheDotAndOpensTheCentre() throws Exception {
		TestSupport.loginFreshUser("secret1");
		openTab();
		View dot = host.findViewById(R.id.events_ind);
		assertEquals(View.VISIBLE, host.findViewById(R.id.event).getVisibility());
		assertEquals(View.GONE, dot.getVisibility());
		// A count of 2 under nc followed by an event broadcast makes the dot show.
		PreferenceHelper.putInt(host, "nc", 2);
		host.sendBroadcast(new Intent("event"));
		TestSupport.waitFor(() -> dot.getVisibility() == View.VISIBLE);
		host.findViewById(R.id.event).performClick();
		assertEquals(NotificationCenterActivity.class.getName(),
				shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		// Opening the notification centre hides the dot again.
		assertEquals(View.GONE, dot.getVisibility());
		// Puts the count back to zero so it doesn't carry a stale value.
		PreferenceHelper.putInt(host, "nc", 0);
	}

	@Test
	public void everyLoginSwitchKeepsOneReceiver() throws Exception {
		TestSupport.loginFreshUser("secret1");
		openTab();
		tab.switchToState(true);
		// Switching to the logged-in state again on top of openTab must not add a second logout
		// receiver.
		tab.switchToState(true);
		int receivers = 0;
		// Only receivers whose filter has the logout action are counted, across the whole
		// application.
		for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (w.getIntentFilter().hasAction("logout")) {
				receivers++;
			}
		}
		assertEquals(1, receivers);
	}

	/** Pulls the list to refresh, runs meanwhile, then lets the alive check answer. */
	void pull(Runnable meanwhile) throws Exception {
		// The keepalive count before the pull is what the wait below compares against.
		int checks = count(serverLog(), "user/keepalive");
		Object list = ReflectionHelpers.getField(tab, "listView");
		((PullListener) ReflectionHelpers.getField(ReflectionHelpers.getField(list, "listView"), "refreshListener")).onRefresh();
		// Runs right after the refresh starts, so unless the server already answered, it happens
		// while the request is in flight.
		meanwhile.run();
		TestSupport.waitFor(() -> {
			try {
				return count(serverLog(), "user/keepalive") > checks;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// A 500 ms pause after the request shows in the log gives the tab time to handle the reply
		// before the caller asserts.
		long until = System.currentTimeMillis() + 500;
		TestSupport.waitFor(() -> System.currentTimeMillis() > until);
	}

	@Test
	public void aLogoutBeforeThePullAnswersKeepsTheBanner() throws Exception {
		TestSupport.loginFreshUser("secret1");
		openTab();
		// A logout broadcast during the pull must leave the banner, so a late reply does not bring
		// the list back.
		pull(() -> host.sendBroadcast(new Intent("logout")));
		assertNotNull(host.findViewById(R.id.login));
	}

	@Test
	public void aPullAfterALoginElsewhereKeepsTheList() throws Exception {
		String phone = TestSupport.loginFreshUser("secret1");
		openTab();
		LoginRequest other = new LoginRequest();
		other.setAccount(phone);
		other.setPassword("secret1");
		// A second login to the same account from outside the tab, made before the pull.
		TestSupport.call(ServerConfig.getUrlLogin(), other, LoginResponse.class);
		pull(() -> { });
		// The list stays after the pull, so that outside login does not log this tab out.
		assertNotNull(host.findViewById(R.id.list));
	}

	@Test
	public void rowsKeepTheUsersPrivacy() throws Exception {
		TestSupport.loginFreshUser("secret1");
		Activity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		UserInfo other = new UserInfo();
		// Any uid other than the logged-in one stands for another user.
		other.setUserid(AppState.getInstance().getUid() + 1000);
		other.setLocation("中国:上海市:上海市");
		// These three bits hide friends, topics and location from other users.
		other.setPrivacy(UserInfo.BIT_PRIVACY.BIT_FRIEND | UserInfo.BIT_PRIVACY.BIT_MY_TOPIC
				| UserInfo.BIT_PRIVACY.BIT_MY_LOCATION);

		LocationCardView location = new LocationCardView(activity);
		location.setUserInfo(other);
		location.refresh();
		assertEquals(string(R.string.unknown_location), text(location, R.id.tvTitle));
		FriendsView friends = new FriendsView(activity);
		friends.bind(other, activity);
		assertEquals(string(R.string.friens_list_is_hidden), text(friends, R.id.empty_text));
		SubjectsView topics = new SubjectsView(activity);
		topics.bind(other, activity);
		assertEquals(string(R.string.user_topic_is_hide), text(topics, R.id.empty_text));

		// the user sees their own location; the list shows the own friends and topics (forceShow)
		other.setUserid(AppState.getInstance().getUid());
		// With the viewer's own uid the location shows despite its privacy bit, shortened as the
		// asserts show.
		location.refresh();
		assertEquals("上海", text(location, R.id.tvTitle));
		// For friends and topics the own uid alone is not enough here; forceShow is set before
		// they show the empty texts.
		friends.setForceShow(true);
		friends.bind(other, activity);
		assertEquals(string(R.string.friens_list_empty1), text(friends, R.id.empty_text));
		topics.setForceShow(true);
		topics.bind(other, activity);
		assertEquals(string(R.string.user_topic_is_empty), text(topics, R.id.empty_text));

		// without privacy bits others see them too
		other.setUserid(AppState.getInstance().getUid() + 1000);
		other.setPrivacy(0);
		// A two-part location works too; both forms give the short title the asserts expect.
		other.setLocation("中国:北京市");
		location.refresh();
		assertEquals("北京", text(location, R.id.tvTitle));
	}

	@Test
	public void longPressChangesAndClearsTheCover() throws Exception {
		TestSupport.loginFreshUser("secret1");
		openTab();
		View cover = host.findViewById(R.id.head_background);
		// True means the long click was handled; the first long click also sets the ssct
		// preference.
		assertTrue(cover.performLongClick());
		assertTrue(PreferenceHelper.getBoolean(host, "ssct"));

		// what the picker hands back: one cropped file, or none to clear the cover
		Object head = ReflectionHelpers.getField(ReflectionHelpers.getField(tab, "listView"), "headView");
		// CoverPickListener is not public, so it is looked up by name and its constructor, taking
		// the head view, is made accessible.
		Class<?> type = Class.forName("net.bravilix.witness.ui.usercenter.CoverPickListener");
		java.lang.reflect.Constructor<?> make = type.getDeclaredConstructor(head.getClass());
		make.setAccessible(true);
		ImageSelectListener pick = (ImageSelectListener) make.newInstance(head);
		File png = File.createTempFile("cover", ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		// One cropped file uploads as the new cover; the wait ends once AppState holds a cover.
		pick.onImagesSelected(null, Arrays.asList(png.getAbsolutePath()), Arrays.asList(0));
		TestSupport.waitFor(() -> AppState.getInstance().getUserInfo().getCover() != null);
		String url = AppState.getInstance().getUserInfo().getCover();
		AliveCheckResponse server = (AliveCheckResponse) TestSupport.call(ServerConfig.getUrlAliveCheck(),
				new AliveCheckRequest(), AliveCheckResponse.class);
		// The server's copy of the user has the same cover URL.
		assertEquals(url, server.getUserinfo().getCover());

		pick.onImagesSelected(null, null, null);
		// Empty lists clear the cover, which ends as the empty string, not null.
		TestSupport.waitFor(() -> "".equals(AppState.getInstance().getUserInfo().getCover()));
	}

	@Test
	public void anotherUsersHeaderHasNoCoverPicker() throws Exception {
		TestSupport.loginFreshUser("secret1");
		Activity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		HeadView head = new HeadView(activity);
		head.setActivity(activity);
		head.setUserInfo(AppState.getInstance().getUserInfo());
		head.bind();
		UserInfo other = new UserInfo();
		other.setUserid(AppState.getInstance().getUid() + 1000);
		head.setUserInfo(other);
		// The header is bound first for the logged-in user and then rebound for someone else.
		head.bind();
		// False means the long click was not handled, so rebinding for another user removes the
		// cover picker.
		assertFalse(head.findViewById(R.id.head_background).performLongClick());
	}

	@Test
	public void coverTipShowsOnceForAUserWithoutCover() throws Exception {
		TestSupport.loginFreshUser("secret1");
		// Cleared here so the one-time tip can show, undoing what the @Before method set.
		AppState.getInstance().appInitializer.coverTipShown = false;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		try {
			// Tab 3 must be current for the profile fragment's onResume to show the tip.
			main.currentTab = 3;
			main.profileFragment.onResume();
			Dialog tip = ShadowDialog.getLatestDialog();
			assertTrue(tip instanceof CoverTipDialog);
			assertTrue(tip.isShowing());
			assertTrue(PreferenceHelper.getBoolean(main, "ssct"));
			tip.findViewById(R.id.isee).performClick();
			assertFalse(tip.isShowing());
			main.profileFragment.onResume();
			// A second resume opens no new dialog; the latest dialog is still the dismissed tip.
			assertTrue(ShadowDialog.getLatestDialog() == tip);
		} finally {
			// Runs even when an assert fails, so the MainActivity is always taken down.
			TestSupport.leaveHome(main);
		}
	}
}
