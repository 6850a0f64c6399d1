/*
 * Checks a SlideButton built from attributes inside a Robolectric activity. Each case builds the
 * view with the two images from images(), then show() attaches, measures, lays out and draws it,
 * so the size comes from a real measure pass. The cases cover the three-argument constructor, a
 * button detached by a content swap and attached again, and a touch sequence that ends in
 * ACTION_CANCEL before a click.
 */
package net.bravilix.witness.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import net.bravilix.witness.R;
import net.bravilix.witness.ui.views.SlideButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The slide switch takes its size from its images, however it is made or shown again, and a tap
 * toggles it after a drag the parent took away.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideButtonTest {

	Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	// an 80 x 16 background and a 16 x 16 thumb
	private AttributeSet images() {
		return Robolectric.buildAttributeSet().addAttribute(R.attr.uncheckedBackground, "@drawable/home_mode_left")
				.addAttribute(R.attr.thumbOff, "@drawable/lbs_small").build();
	}

	private SlideButton show(SlideButton button) {
		activity.setContentView(button);
		// measure(0, 0) passes UNSPECIFIED for both specs, so the measured size is the one the
		// view asks for itself: 80 wide with this background.
		button.measure(0, 0);
		button.layout(0, 0, button.getMeasuredWidth(), button.getMeasuredHeight());
		// The bitmap matches the 80 x 16 background, so drawing covers the whole view.
		button.draw(new Canvas(Bitmap.createBitmap(80, 16, Bitmap.Config.ARGB_8888)));
		return button;
	}

	@Test
	public void theStyledConstructorReadsTheImages() {
		// Style 0 with the two image attributes; a width of 80 shows the constructor read the
		// background.
		assertEquals(80, show(new SlideButton(activity, images(), 0)).getMeasuredWidth());
	}

	@Test
	public void aButtonShownAgainStillDraws() {
		SlideButton button = show(new SlideButton(activity, images()));
		// Replacing the content detaches the button before show() attaches it to the window again.
		activity.setContentView(new LinearLayout(activity));
		assertEquals(80, show(button).getMeasuredWidth());
	}

	@Test
	public void aTapTogglesAfterACancelledDrag() {
		SlideButton button = show(new SlideButton(activity, images()));
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 8, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 14, 8, 0));
		// The cancel ends the gesture with no up event, as when a parent takes the drag; the click
		// after it must still flip the status from off to on.
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 14, 8, 0));
		button.performClick();
		assertTrue(button.getStatus());
	}
}
