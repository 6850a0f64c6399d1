/*
 * Covers the saved-places screen against the local server, with two places saved for a freshly
 * logged-in user before each test. The screen lists them newest first; tapping one broadcasts a
 * move for the home map and finishes the activity, and a row's action button deletes after a
 * confirm dialog. The helper shown polls until the adapter holds the expected count and then
 * returns it, so the assertions only run once loading is done.
 */
package net.bravilix.witness.lists;

import static net.bravilix.witness.lists.ListsSeed.adapter;
import static net.bravilix.witness.lists.ListsSeed.list;
import static net.bravilix.witness.lists.ListsSeed.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import net.bravilix.witness.R;
import net.bravilix.witness.TestSupport;
import net.bravilix.witness.data.db.bean.Position;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.LocFavAddRequest;
import net.bravilix.witness.protocol.bean.LocFavListRequest;
import net.bravilix.witness.protocol.bean.LocFavListResponse;
import net.bravilix.witness.ui.activity.SavedLocationActivity;
import net.bravilix.witness.ui.adapter.SavedLocationAdapter;

/**
 * Saved places against the local server: the list, jumping the home map to one, deleting one.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedPlacesTest {

	@Before
	public void setUp() throws Exception {
		// Clears the session before logging in, so the two places below belong to a new user with
		// no other saved places.
		AppState.getInstance().reset();
		login();
		save("home", "31230000", "121470000");
		// "work" is saved last, so it is the first row: 39900000 becomes 39.9 and 116390000
		// becomes 116.39 once divided by 1e6.
		save("work", "39900000", "116390000");
	}

	/**
	 * Coordinates travel as strings of degrees times 1e6, each with a made-up address built from
	 * the name.
	 */
	static void save(String name, String latE6, String lonE6) {
		LocFavAddRequest request = new LocFavAddRequest();
		request.setFav_name(name);
		request.setAddress(name + " street");
		request.setLatE6(latE6);
		request.setLonE6(lonE6);
		ListsSeed.call(ServerConfig.getUrlLocFavAdd(), request);
	}

	static SavedLocationAdapter shown(SavedLocationActivity activity, int count) {
		// The adapter is looked up again on every poll, because it may not be set on the list yet
		// when polling starts.
		TestSupport.waitFor(() -> ((SavedLocationAdapter) adapter(activity.findViewById(R.id.ptr_list))).itemCount() == count);
		return (SavedLocationAdapter) adapter(activity.findViewById(R.id.ptr_list));
	}

	@Test
	public void aPlaceMovesTheHomeMapThere() {
		SavedLocationActivity activity = Robolectric.buildActivity(SavedLocationActivity.class).setup().get();
		SavedLocationAdapter adapter = shown(activity, 2);
		assertEquals("work", ((Position) adapter.getItemAt(0)).getName());

		ListView list = list(activity.findViewById(R.id.ptr_list));
		// Position 0 is "work", so the broadcast should carry 39.9 and 116.39.
		list.performItemClick(null, 0, 0);

		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Takes the last broadcast sent, since earlier ones in the test may have other actions.
		Intent moveTo = sent.get(sent.size() - 1);
		assertEquals("move_to", moveTo.getAction());
		// The latitude travels in move_to_x and the longitude in move_to_y.
		assertEquals(39.9, moveTo.getDoubleExtra("move_to_x", 0), 1e-9);
		assertEquals(116.39, moveTo.getDoubleExtra("move_to_y", 0), 1e-9);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void deletingAPlaceRemovesItHereAndOnTheServer() {
		SavedLocationActivity activity = Robolectric.buildActivity(SavedLocationActivity.class).setup().get();
		SavedLocationAdapter adapter = shown(activity, 2);
		// Row 1 is "home", the older place, which is the one the delete removes.
		View row = adapter.getView(1, null, list(activity.findViewById(R.id.ptr_list)));
		row.findViewById(R.id.action).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// Waits until one row is left; it must be "work", which shows that the row pressed was the
		// one removed.
		assertEquals("work", ((Position) shown(activity, 1).getItemAt(0)).getName());
		LocFavListRequest request = new LocFavListRequest();
		request.setGet_new(1);
		LocFavListResponse onServer = (LocFavListResponse) TestSupport.call(ServerConfig.getUrlLocFavList(), request,
				LocFavListResponse.class);
		// Fetching the newest favourites from the server shows the delete was sent there too,
		// leaving one.
		assertEquals(1, onServer.getNew_data().getFavs().size());
	}

	@Test
	public void aFailedDeleteTakesTheProgressAway() {
		SavedLocationActivity activity = Robolectric.buildActivity(SavedLocationActivity.class).setup().get();
		SavedLocationAdapter adapter = shown(activity, 2);
		adapter.getView(1, null, list(activity.findViewById(R.id.ptr_list))).findViewById(R.id.action).performClick();
		ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Removing the active network after the confirm dialog is open but before it is accepted
		// makes the delete request fail.
		shadowOf(network).setActiveNetworkInfo(null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A progress dialog appears as soon as the delete starts, and the test then waits for it
		// to close once the request fails.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// A failed delete leaves both places in the adapter.
		assertEquals(2, adapter.itemCount());
	}
}
