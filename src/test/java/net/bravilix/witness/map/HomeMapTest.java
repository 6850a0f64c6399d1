/*
 * Hosts the home map tab in a plain FragmentActivity by calling TopicsFragment's lifecycle methods
 * by hand, then checks markers, the tip, zoom limits, mode switching and the map's broadcasts
 * against the local server's seeded topics. The map overlay, read from the fragment's map view, is
 * shared with every test through the map field. The helper run advances the main looper's clock in
 * 100 ms steps until a condition holds, so delayed work such as fixes and loads gets to run. After
 * each test the tab is left, any event list is cleared and the locale and map config are restored,
 * because those are process-wide and would change which map later tests get.
 */
package net.bravilix.witness.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.Locale;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.Marker;

import net.bravilix.witness.R;
import net.bravilix.witness.TestSupport;
import net.bravilix.witness.config.MapType;
import net.bravilix.witness.config.MapConfig;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.data.manager.LocationUploadManager;
import net.bravilix.witness.data.manager.NotificationListener;
import net.bravilix.witness.geo.GeoPoint;
import net.bravilix.witness.geo.TopicMarker;
import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.ActivityListRequest;
import net.bravilix.witness.protocol.bean.ActivityListResponse;
import net.bravilix.witness.protocol.bean.GetUserInfoRequest;
import net.bravilix.witness.protocol.bean.GetUserInfoResponse;
import net.bravilix.witness.protocol.bean.PublishTopicRequest;
import net.bravilix.witness.protocol.bean.PublishTopicResponse;
import net.bravilix.witness.protocol.json_obj.TopicLite;
import net.bravilix.witness.ui.activity.ActivityActivity;
import net.bravilix.witness.ui.activity.ViewTopicActivity;
import net.bravilix.witness.ui.discussion.MapFragment;
import net.bravilix.witness.ui.discussion.TopicsFragment;
import net.bravilix.witness.util.PreferenceHelper;

/**
 * The home map tab (TopicsFragment with its MapFragment and TopicListFragment) in a plain
 * FragmentActivity, against the local server's seeded topics near the default device location.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeMapTest {

	/**
	 * Marker icons by hotness, lowest first; a hotness of h picks index min(5, max(1, h)) - 1, so
	 * 0 gives index 0 and 7 gives index 4.
	 */
	static final int[] HOT_ICONS = { R.drawable.lbs_icon_1, R.drawable.lbs_icon_2, R.drawable.lbs_icon_3,
			R.drawable.lbs_icon_4, R.drawable.lbs_icon_5 };

	/**
	 * The host activity, built fresh by openHome for each test.
	 */
	FragmentActivity activity;
	TopicsFragment topics;
	/**
	 * The overlay behind the fragment's map view, holding the markers, the tip's marker and its
	 * view.
	 */
	BaseMarkerOverlay map;

	/** Starts the tab and waits for the first fix and the topics of its area with their tip. */
	void startHome() {
		openHome();
		// All three must hold: a fix has arrived, its area's topics are on the map, and a tip has
		// been opened on one of them.
		run(() -> AppState.getInstance().location != null && !map.getMarkers().isEmpty() && map.infoMarker != null);
	}

	/** Starts the tab, before its map has moved to any place. */
	void openHome() {
		// Clearing the stored location makes the tab wait for a fresh fix instead of reusing the
		// last test's.
		AppState.getInstance().location = null;
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		topics = new TopicsFragment();
		// The lifecycle calls are made in the order the framework would use: attach, create,
		// create the view, then resume.
		topics.onAttach(activity);
		topics.onCreate(null);
		topics.onCreateView(activity.getLayoutInflater(), null, null);
		// The fragment's view becomes the activity's whole content, so findViewById on the
		// activity reaches the tab's controls.
		activity.setContentView(topics.getContentView());
		topics.onResume();
		map = (BaseMarkerOverlay) topics.getMapFragment().getMapView();
	}

	/** Runs the main looper (its clock moving on) until the condition holds; fails after 10 s. */
	static void run(BooleanSupplier condition) {
		// The deadline uses wall-clock time, while the looper's clock is advanced separately, so
		// timed posts run faster than real time.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("condition not met in 10 s", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				// The short real sleep gives background threads, such as network calls, time to
				// deliver their results to the looper.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	boolean centredOn(double lat, double lon) {
		// GeoPoint takes the longitude first. A point counts as centred when its screen position
		// is within one pixel of the middle of the map.
		Point p = map.toPoint(new GeoPoint(lon, lat));
		return Math.abs(p.x - map.getMapWidth() / 2) <= 1 && Math.abs(p.y - map.getMapHeight() / 2) <= 1;
	}

	@After
	public void googleMapAgain() {
		// Null when a test has already left the tab itself, as leavingTheMapStopsLocating does.
		if (topics != null) {
			TestSupport.leaveHome(topics);
		}
		AppState.getInstance().setActivities(null);
		Locale.setDefault(Locale.US);
		// Rebuilds the map config after the locale is restored, so the Chinese locale set in
		// amapFixesAreUploadedWithTheirPlace does not carry into later tests.
		MapConfig.create();
	}

	@Test
	public void areaTopicsShowAsMarkersByHotnessWithTheNearestTipOpen() {
		startHome();
		GeoPoint here = AppState.getInstance().location;
		// 31.231 is the latitude of the default device location that Robolectric reports here.
		assertEquals(31.231, here.getLatitude(), 1e-9);
		assertTrue(centredOn(31.231, 121.474)); // the first fix centres the map
		assertNotNull(map.tapMarker.getMarker()); // and draws the my-location overlay

		TopicLite nearest = null;
		for (TopicMarker m : map.getMarkers()) {
			TopicLite t = m.getTopic();
			// Every marker's icon must match its topic's hotness; values outside 1 to 5 are
			// clamped to the first or last icon.
			assertEquals(HOT_ICONS[Math.min(5, Math.max(1, t.getHot())) - 1], ((Marker) m.getMarker()).getIcon().resourceId);
			// Finds the topic nearest the fix, which is the one whose tip should be open.
			if (nearest == null || here.distanceTo(t.getLon(), t.getLat()) < here.distanceTo(nearest.getLon(), nearest.getLat())) {
				nearest = t;
			}
		}
		assertEquals(nearest.getTid(), map.infoMarker.getTopic().getTid());
		assertEquals(nearest.getTitle(), ((TextView) map.tipView.findViewById(R.id.title_text)).getText().toString());

		// at this zoom the area's topics share a cell of the pager: a page holds one, refresh shows the next
		long shown = map.getMarkers().get(0).getTopic().getTid();
		// Refresh at the same area must show another topic first, with the tip moved onto it.
		activity.findViewById(R.id.refresh_root).performClick();
		run(() -> !map.getMarkers().isEmpty() && map.getMarkers().get(0).getTopic().getTid() != shown
				&& map.infoMarker.getTopic().getTid() == map.getMarkers().get(0).getTopic().getTid());
	}

	@Test
	public void refreshBeforeTheMapHasAnAreaDoesNoHarm() {
		openHome();
		// Refresh is pressed before any fix arrives, while the map has no area yet; the markers
		// must still appear afterwards.
		activity.findViewById(R.id.refresh_root).performClick();
		run(() -> !map.getMarkers().isEmpty());
	}

	@Test
	public void leavingTheMapStopsLocating() {
		startHome();
		MapController google = (MapController) map;
		MapFragment mapFragment = topics.getMapFragment();
		TestSupport.leaveHome(topics);
		topics = null;
		// The fused location API keeps its listeners in a private set, read here by reflection to
		// show the map's listener was removed.
		assertFalse(((Set<?>) ReflectionHelpers.getField(LocationServices.FusedLocationApi, "listeners"))
				.contains(google.locationListener));
		assertFalse(((GoogleApiClient) ReflectionHelpers.getField(google, "apiClient")).isConnected());
		// Six minutes of looper time passes any relocate a fix had planned, which must not bring
		// the fragment back as a listener.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6)); // past the relocate a fix plans
		// BaseMarkerOverlay's static list of weak references must no longer point to this map
		// fragment.
		for (WeakReference<PointListener> listener : BaseMarkerOverlay.listeners) {
			assertNotSame(mapFragment, listener.get());
		}
	}

	@Test
	public void zoomButtonsStayWithinTheMapsBoundsAndAreKept() {
		startHome();
		View zoomIn = activity.findViewById(R.id.zoom_in);
		View zoomOut = activity.findViewById(R.id.zoom_out);
		for (int i = 0; i < 3; i++) {
			zoomOut.performClick();
		}
		// Three zoom-outs leave the stored zoom at 2.0, the lowest it reaches here.
		assertEquals("2.0", PreferenceHelper.getString(activity, "map_last_zoom"));
		zoomIn.performClick();
		assertEquals("3.0", PreferenceHelper.getString(activity, "map_last_zoom"));
		for (int i = 0; i < 25; i++) {
			zoomIn.performClick();
		}
		// Twenty-five zoom-ins from 3.0 would reach 28.0, but the stored zoom stops at 21.0, which
		// is the highest.
		assertEquals("21.0", PreferenceHelper.getString(activity, "map_last_zoom"));
	}

	@Test
	public void tipOpensTheTopicOrAsksToLogIn() throws Exception {
		// With no session, tapping the tip shows a dialog instead of opening the topic.
		AppState.getInstance().setSession((NotificationListener) null);
		startHome();
		map.tipView.performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		TestSupport.loginFreshUser("secret1");
		map.tipView.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ViewTopicActivity.class.getName(), intent.getComponent().getClassName());
		// The topic opened is the one the tip is on.
		assertEquals(map.infoMarker.getTopic().getTid(), intent.getLongExtra("tid", 0));
	}

	@Test
	public void broadcastsAndNewTopicsMoveTheMap() {
		startHome();
		Intent moveTo = new Intent("move_to");
		moveTo.putExtra("move_to_x", 32.0); // senders put the latitude in x
		moveTo.putExtra("move_to_y", 122.0);
		moveTo.putExtra("move_to_zoom", 3.0);
		activity.sendBroadcast(moveTo);
		// The broadcast centres the map on 32.0, 122.0 at zoom 3.
		run(() -> centredOn(32.0, 122.0));

		activity.sendBroadcast(new Intent("locate"));
		// "locate" brings the map back to the device fix and loads that area's topics again.
		run(() -> centredOn(31.231, 121.474) && !map.getMarkers().isEmpty() && map.infoMarker != null);

		TopicLite posted = map.getMarkers().get(0).getTopic();
		topics.showNewTopic(posted);
		// A new topic gets the tip and the map centres on it, and it is the only marker left
		// afterwards.
		run(() -> map.infoMarker.getTopic().getTid() == posted.getTid() && centredOn(posted.getLat(), posted.getLon()));
		assertEquals(1, map.getMarkers().size());
	}

	static long postTopicAt(double lat, double lon) {
		PublishTopicRequest request = new PublishTopicRequest();
		request.setTitle("edge");
		request.setContent("edge");
		// Rounded to whole millionths of a degree: 30.0 becomes 30000000.
		request.setLatE6((int) Math.round(lat * 1e6));
		request.setLonE6((int) Math.round(lon * 1e6));
		return ((PublishTopicResponse) TestSupport.call(ServerConfig.getUrlPublishTopic(), request,
				PublishTopicResponse.class)).getTid();
	}

	@Test
	public void topicsOnBothSidesOfASectionEdgeGetMarkers() throws Exception {
		TestSupport.loginFreshUser("secret1");
		// The cell width is 4 * 360 / 8192 = 0.17578125 degrees, so cell 1707 starts at
		// 300.05859375 - 180 = 120.05859375.
		double edge = 1707 * (4 * 360.0 / (1 << 13)) - 180; // a section edge of the server's answer at zoom 13
		// The two topics sit 0.01 degrees west and east of that edge, so they fall in neighbouring
		// cells.
		long west = postTopicAt(30.0, edge - 0.01);
		long east = postTopicAt(30.0, edge + 0.01);
		startHome();
		Intent moveTo = new Intent("move_to");
		moveTo.putExtra("move_to_x", 30.0);
		moveTo.putExtra("move_to_y", edge);
		moveTo.putExtra("move_to_zoom", 13.0);
		activity.sendBroadcast(moveTo);
		// Both topics must get markers, so the answers for both cells are used.
		run(() -> map.getMarkers().stream().anyMatch(m -> m.getTopic().getTid() == west)
				&& map.getMarkers().stream().anyMatch(m -> m.getTopic().getTid() == east));
	}

	@Test
	public void listModeListsTheAreaAndSortIsKept() {
		startHome();
		activity.findViewById(R.id.list_mode).performClick();
		assertEquals(View.GONE, topics.getMapFragment().getView().getVisibility());
		View list = activity.findViewById(R.id.ptr_list);
		assertEquals(View.VISIBLE, list.getVisibility());
		ListView rows = TestSupport.find(list, ListView.class);
		// At least six adapter rows: five or more topics plus the load-more footer.
		run(() -> rows.getAdapter() != null && rows.getAdapter().getCount() >= 5 + 1); // rows and the footer

		activity.findViewById(R.id.menu).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sort_by_time).performClick();
		// Sort by time stores 0 under "sort_order".
		assertEquals(0, PreferenceHelper.getInt(activity, "sort_order", -1));
		activity.findViewById(R.id.zoom_out).performClick(); // the next load of the area
		// Zooming out starts a new load of the area, and its request must carry the chosen order
		// 0.
		run(() -> AppState.getInstance().getStorage().getState().getRequest().getOrder_by() == 0);

		activity.findViewById(R.id.map_mode).performClick();
		assertEquals(View.VISIBLE, topics.getMapFragment().getView().getVisibility());
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void eventBannerOpensTheEventOfTheArea() {
		ActivityListResponse events = (ActivityListResponse) TestSupport.call(ServerConfig.getUrlActivityList(),
				new ActivityListRequest(), ActivityListResponse.class);
		// Events are fetched from the server and put into AppState before the tab starts, so the
		// banner has something to show.
		AppState.getInstance().setActivities(events.getActivities());
		startHome();
		View banner = activity.findViewById(R.id.activity);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals("人民广场随手拍", ((TextView) banner.findViewById(R.id.title)).getText().toString());
		banner.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1L, intent.getLongExtra("aid", 0));
		// The banner hides once it has been clicked.
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void amapFixesAreUploadedWithTheirPlace() throws Exception {
		Locale.setDefault(Locale.CHINA);
		MapConfig.create();
		// The Chinese locale makes MapConfig choose the AMAP map, so the overlay below is an
		// AmapController.
		assertEquals(MapType.AMAP, MapConfig.getMapType());
		TestSupport.loginFreshUser("secret1");
		// Called before the tab starts, so the first fix's upload is not held back by an earlier
		// upload time.
		LocationUploadManager.getInstance().resetUploadTime();
		startHome();
		assertTrue(map instanceof AmapController);
		GetUserInfoRequest request = new GetUserInfoRequest();
		request.setUserid(AppState.getInstance().getSession().getUid());
		// Polls the server's user info until the uploaded fix has set this user's location to the
		// expected place string.
		run(() -> "中国:上海:黄浦".equals(((GetUserInfoResponse) TestSupport.call(ServerConfig.getUrlGetUserInfo(),
				request, GetUserInfoResponse.class)).getUserinfo().getLocation()));
	}
}
