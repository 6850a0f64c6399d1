/*
 * Drives the events tab and an event's page against the seeded local server. Event lists, the
 * location and the session all live in AppState, which the events tab filter and the join checks
 * read. So each test sets the location first, and @Before clears the session so every test starts
 * logged out. The helpers build event beans from JSON, host the tab in a bare activity, open a
 * page by aid, and click dialog buttons, then drain the main looper. Several private fields are
 * read with ReflectionHelpers, so renaming adapter, listView, topicListFragment or mListener
 * breaks these tests.
 */
package net.bravilix.witness.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.simple.eventbus.EventBus;

import net.bravilix.witness.R;
import net.bravilix.witness.TestSupport;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.geo.LabeledPoint;
import net.bravilix.witness.protocol.json_obj.Activity;
import net.bravilix.witness.ui.activity.ActivityActivity;
import net.bravilix.witness.ui.activity.NewTopicActivity;
import net.bravilix.witness.ui.activity.accounts.BindPhoneActivity;
import net.bravilix.witness.ui.activity.accounts.LoginActivity;
import net.bravilix.witness.ui.activity.accounts.RegisterActivity;
import net.bravilix.witness.ui.adapter.ActivityListAdapter;
import net.bravilix.witness.ui.adapter.TopicListAdapter2;
import net.bravilix.witness.ui.discussion.ActivityListFragment;
import net.bravilix.witness.ui.discussion.ActivityTopicFragment;
import net.bravilix.witness.ui.views.swiprefresh.SwipeRefreshListView;

/**
 * Events against the local server: the events tab, an event's two pages, and the checks made before
 * joining one; plus which events filterActivities keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	// inside the seeded open event 1 (attr 4|32); its area: lon 121.4537-121.4937, lat 31.2104-31.2504
	static final LabeledPoint INSIDE = new LabeledPoint(121.47, 31.23);
	/**
	 * Far outside the seeded box, so events limited to their area are expected to be hidden here.
	 */
	static final LabeledPoint OUTSIDE = new LabeledPoint(116.39, 39.90);

	static Activity event(String json) throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		// Unknown properties are ignored, so test JSON needs only the fields a case uses.
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		return mapper.readValue(json, Activity.class);
	}

	/**
	 * The coordinates are in millionths of a degree and give the same box as seeded event 1. For
	 * example, lat1E6 31210416 is 31.210416 degrees, so INSIDE (121.47, 31.23) falls in it and
	 * OUTSIDE does not. The desc is about:blank, so the page's web view loads nothing real.
	 */
	static Activity areaEvent(long aid, int state, int attr) throws Exception {
		return event("{\"aid\":" + aid + ",\"state\":" + state + ",\"attr\":" + attr
				+ ",\"lat1E6\":31210416,\"lat2E6\":31250416,\"lon1E6\":121453701,\"lon2E6\":121493701,\"desc\":\"about:blank\"}");
	}

	/** The events tab as MainActivity hosts it. */
	static ActivityListFragment eventsTab(android.app.Activity host) {
		// The fragment is never added through a FragmentManager. onAttach and onCreateView are
		// called by hand, and the created view becomes the host's content.
		ActivityListFragment tab = new ActivityListFragment();
		tab.onAttach(host);
		host.setContentView(tab.onCreateView(host.getLayoutInflater(), null, null));
		return tab;
	}

	/**
	 * The page is chosen only by the long aid extra, which the tests expect it to look up in
	 * AppState.
	 */
	static ActivityActivity open(long aid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityActivity.class);
		intent.putExtra("aid", aid);
		return Robolectric.buildActivity(ActivityActivity.class, intent).setup().get();
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Dialog button handlers may post work, so the looper is drained before a test checks
		// which activity started.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Before
	public void loggedOut() {
		// A null session is the logged-out baseline that the join checks start from.
		AppState.getInstance().setSession(null);
	}

	@Test
	public void eventsTabListsTheEventsKeptInAppState() throws Exception {
		AppState.getInstance().location = OUTSIDE;
		android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		ActivityListFragment tab = eventsTab(host);
		ActivityListAdapter adapter = ReflectionHelpers.getField(tab, "adapter");
		TestSupport.waitFor(() -> adapter.getCount() > 0);
		for (int i = 0; i < adapter.getCount(); i++) {
			assertEquals(0, adapter.getActivityAt(i).getAttr() & 32); // event 1 is shown only inside its area
		}
		int outside = adapter.getCount();
		// getActivities(-1) is expected to return more events than the tab shows from OUTSIDE,
		// with event 1 among them.
		assertTrue(AppState.getInstance().getActivities(-1).size() > outside);
		assertTrue(AppState.getInstance().findActivity(1) != null);

		AppState.getInstance().location = INSIDE; // pull to refresh
		SwipeRefreshListView listView = ReflectionHelpers.getField(tab, "listView");
		// Calls SwipeRefreshLayout's private listener directly, which runs the same refresh a pull
		// gesture would, now with the INSIDE location.
		SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(listView.getSwipeRefreshLayout(), "mListener");
		refresh.onRefresh();
		// Exactly one more row after the refresh: event 1, now that the location is inside its
		// area.
		TestSupport.waitFor(() -> adapter.getCount() == outside + 1);

		int position = 0;
		while (adapter.getActivityAt(position).getAid() != 1) {
			position++;
		}
		// Only the position matters here. The test expects the tab to start ActivityActivity
		// carrying the clicked event's aid.
		tab.onItemClick(null, null, position, 0);
		Intent opened = shadowOf(host).getNextStartedActivity();
		assertEquals(ActivityActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(1L, opened.getLongExtra("aid", 0));
	}

	@Test
	public void filterDropsAreaOnlyEventsWhileTheLocationIsUnknown() throws Exception {
		// Event 1 has attr 32, event 2 has attr 4, and event 3 has state 2 and attr 0. With no
		// location and 32 as the filter flag, only event 1 is dropped, and the kept events stay in
		// order.
		List<Activity> events = Arrays.asList(areaEvent(1, 1, 32), areaEvent(2, 1, 4), areaEvent(3, 2, 0));
		AppState.getInstance().location = null;
		assertEquals(Arrays.asList(events.get(1), events.get(2)), ActivityListFragment.filterActivities(events, 32));
		// Both null and empty input give an empty list, not null.
		assertTrue(ActivityListFragment.filterActivities(null, 32).isEmpty());
		assertTrue(ActivityListFragment.filterActivities(new ArrayList<Activity>(), 32).isEmpty());
	}

	@Test
	public void openEventShowsItsPageAndItsTopics() throws Exception {
		AppState.getInstance().location = INSIDE;
		android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		ActivityListAdapter list = ReflectionHelpers.getField(eventsTab(host), "adapter");
		// Waiting for the tab fills AppState with event 1, which the page then finds by aid.
		TestSupport.waitFor(() -> list.getCount() > 0);

		ActivityActivity page = open(1);
		ViewPager pager = page.findViewById(R.id.pager);
		// Two pages, description first and topics second. The description indicator starts out
		// selected.
		assertEquals(2, pager.getAdapter().getCount());
		assertTrue(page.findViewById(R.id.indicator_desc).isSelected());
		WebView web = page.findViewById(R.id.web_view);
		// The event's desc string is loaded as the web view's URL.
		assertEquals(AppState.getInstance().findActivity(1).getDesc(), shadowOf(web).getLastLoadedUrl());

		page.findViewById(R.id.indicator_topics).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(page.findViewById(R.id.indicator_topics).isSelected());
		Object topics = ReflectionHelpers.getField(page, "topicListFragment");
		TopicListAdapter2 adapter = ReflectionHelpers.getField(topics, "adapter");
		TestSupport.waitFor(() -> adapter.getCount() > 0);

		pager.setCurrentItem(0);
		// The page is expected to listen on the default EventBus for this tag and switch to the
		// topics page when it arrives.
		EventBus.getDefault().post("publish_topic_success");
		TestSupport.waitFor(() -> pager.getCurrentItem() == 1);
	}

	@Test
	public void aClosedEventPageHearsNoMoreNewTopics() throws Exception {
		AppState.getInstance().setActivities(new ArrayList<Activity>(Arrays.asList(areaEvent(904, 1, 0))));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityActivity.class).putExtra("aid", 904L);
		// The page goes through its whole lifecycle to destroy before the post. The pager staying
		// on page 0 shows the destroyed page no longer reacts to the bus.
		ActivityActivity page = Robolectric.buildActivity(ActivityActivity.class, intent).setup().pause().stop().destroy().get();
		EventBus.getDefault().post("publish_topic_success");
		assertEquals(0, ((ViewPager) page.findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void eventTopicsLoadWhenTheEventIsSetAfterTheirViews() throws Exception {
		AppState.getInstance().location = INSIDE;
		android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		ActivityListAdapter list = ReflectionHelpers.getField(eventsTab(host), "adapter");
		TestSupport.waitFor(() -> list.getCount() > 0);

		FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ActivityTopicFragment topics = new ActivityTopicFragment();
		// commitNow attaches the fragment and builds its views first. The event id is set only
		// afterwards, and the test expects its topics to load anyway.
		page.getSupportFragmentManager().beginTransaction().add(android.R.id.content, topics).commitNow();
		topics.setActivityId(1);
		TestSupport.waitFor(() -> topics.adapter.getCount() > 0);
	}

	@Test
	public void joinChecksLoginThenPhoneThenArea() throws Exception {
		AppState.getInstance().location = INSIDE;
		// 901 is open with attr 16, 902 is open with attr 4, and 903 has state 2. AppState holds
		// only these three, so the pages below find them there.
		AppState.getInstance().setActivities(new ArrayList<Activity>(Arrays.asList(
				areaEvent(901, 1, 16), areaEvent(902, 1, 4), areaEvent(903, 2, 0))));

		AppState.getInstance().setSession(null); // logged out: the login dialog, leading to login or register
		ActivityActivity page = open(901);
		page.findViewById(R.id.join).performClick();
		// The positive button leads to login and the negative button leads to register, each
		// started for a result.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		ShadowActivity.IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(2008, login.requestCode); // the codes the profile tab reads
		page.findViewById(R.id.join).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		ShadowActivity.IntentForResult register = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(RegisterActivity.class.getName(), register.intent.getComponent().getClassName());
		assertEquals(2009, register.requestCode);

		TestSupport.loginFreshUser("secret1");
		// The real mobile number is kept so it can be restored after the no-phone case.
		String mobile = AppState.getInstance().getUserInfo().getMobile();
		AppState.getInstance().getUserInfo().setMobile(null); // no bound phone: asked to bind one
		page.findViewById(R.id.join).performClick();
		AlertDialog bind = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(page.getString(R.string.tip_joni_activity_no_phone), shadowOf(bind).getMessage().toString());
		click(bind, DialogInterface.BUTTON_POSITIVE);
		assertEquals(BindPhoneActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		AppState.getInstance().getUserInfo().setMobile(mobile);
		page.findViewById(R.id.join).performClick();
		// With login and phone both in place, join goes straight to NewTopicActivity. The aid and
		// the current latitude go along as extras.
		Intent newTopic = shadowOf(page).getNextStartedActivity();
		assertEquals(NewTopicActivity.class.getName(), newTopic.getComponent().getClassName());
		assertEquals(901L, newTopic.getLongExtra("aid", 0));
		assertEquals(INSIDE.getLatitude(), newTopic.getDoubleExtra("myLocationLat", 0), 1e-9);

		// Each page is opened again after a location change, because the test treats the join
		// button's visibility as decided when the page is built.
		assertEquals(View.VISIBLE, open(902).findViewById(R.id.join).getVisibility());
		AppState.getInstance().location = OUTSIDE; // attr 4: only inside the area
		assertEquals(View.GONE, open(902).findViewById(R.id.join).getVisibility());
		assertEquals(View.GONE, open(903).findViewById(R.id.join).getVisibility()); // not open
	}
}
