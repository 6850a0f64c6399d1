/*
 * Draws RoundImageView into a 100 by 100 bitmap with native graphics and samples single pixels.
 * With no image set, the centre is white. With a 400 by 400 image whose top-left 200 by 200
 * quarter is red, the test expects the whole image scaled down by 4. Pixel (30,30) then maps to
 * (120,120), which is red, and (70,70) maps to (280,280), which is blue. Drawing the image
 * unscaled would make both red.
 */
package net.bravilix.witness.foundation;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import net.bravilix.witness.ui.views.RoundImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The round avatar: a white disc, with the whole image scaled into the circle once there is one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundImageViewTest {

	/**
	 * Set up fresh for each test.
	 */
	RoundImageView view;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new RoundImageView(activity);
	}

	private Bitmap draw() {
		// The view is never attached to a window, so it is laid out by hand before drawing.
		view.layout(0, 0, 100, 100);
		Bitmap shown = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shown));
		return shown;
	}

	@Test
	public void drawsTheDiscBeforeAnImageIsSet() {
		assertEquals(Color.WHITE, draw().getPixel(50, 50));
	}

	@Test
	public void scalesAnImageWiderThanTheViewIntoTheCircle() {
		// red top-left quarter, the rest blue
		Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		Canvas canvas = new Canvas(photo);
		// The clip limits drawColor to the top-left quarter, so the rest keeps the blue fill.
		canvas.clipRect(0, 0, 200, 200);
		canvas.drawColor(Color.RED);
		view.setImageBitmap(photo);
		Bitmap shown = draw();
		assertEquals(Color.RED, shown.getPixel(30, 30));
		assertEquals(Color.BLUE, shown.getPixel(70, 70));
	}
}
