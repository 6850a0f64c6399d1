/*
 * Opens MapActivity for the single topic stored in AppState.topic and checks the one marker it
 * draws: its position, that the map is centred on it, the address text, and that the my-location
 * control is hidden. The first-run flag is set to false before the activity starts and cleared
 * again after each test.
 */
package net.bravilix.witness.map;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import net.bravilix.witness.R;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.protocol.json_obj.TopicLite;
import net.bravilix.witness.ui.activity.MapActivity;

/**
 * MapActivity shows the place of the one topic in AppState.topic, without the map's controls.
 */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

	@After
	public void firstRunAgain() {
		// Puts the first-run flag back to null so later tests see it unset.
		AppState.getInstance().setFirstRun(null);
	}

	@Test
	public void showsTheTopicsPlace() {
		TopicLite lite = new TopicLite();
		lite.setTid(42);
		lite.setLatE6(31230416);
		lite.setLonE6(121473701);
		lite.setLocation("中国:上海:黄浦");
		// MapActivity reads the topic from AppState rather than from its intent.
		AppState.getInstance().topic = lite;
		AppState.getInstance().setFirstRun(false);
		MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();

		GoogleMap map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		// Exactly one shape is drawn, the topic's marker, with nothing from the map's controls.
		assertEquals(1, map.model.shapes.size());
		Marker marker = (Marker) map.model.shapes.get(0);
		// The stored millionths of a degree divided by 1e6 give 31.230416 and 121.473701.
		assertEquals(31.230416, marker.getPosition().latitude, 1e-9);
		assertEquals(121.473701, marker.getPosition().longitude, 1e-9);
		View mapView = activity.findViewById(R.id.map_wrapper);
		// Waits for layout, because before it the view is 0 wide and any centre would be 0.
		HomeMapTest.run(() -> mapView.getWidth() > 0);
		Point p = map.getProjection().toScreenLocation(marker.getPosition());
		// The marker's screen x must be within one pixel of the middle of the map view.
		assertEquals(mapView.getWidth() / 2, p.x, 1);
		assertEquals("中国:上海:黄浦", ((TextView) activity.findViewById(R.id.address)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.my_location_root).getVisibility());
	}
}
