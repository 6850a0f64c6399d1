/*
 * Builds the logged-out header and wires its login and register buttons. Touches on the background
 * are swallowed. AutoScrollTask then moves the background one pixel per tick, posted through
 * handler. The scrolling flag and scrollOffset/scrollDirection are shared with AutoScrollTask.
 * stopScroll only clears the flag, so the next tick does not post again and the chain ends.
 * startScroll sets the flag and posts a new tick after one second.
 */
package net.bravilix.witness.ui.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import java.util.concurrent.atomic.AtomicBoolean;

import net.bravilix.witness.App;
import net.bravilix.witness.R;
import net.bravilix.witness.ui.activity.accounts.LoginActivity;
import net.bravilix.witness.ui.activity.accounts.RegisterActivity;

/**
 * Header with login and register buttons over a background that scrolls by itself. The scroll runs
 * until stopScroll and restarts on startScroll.
 */
public class LoginRegisterBanner implements View.OnClickListener {
	/**
	 * A no-argument Handler is tied to the looper of the constructing thread, normally the UI
	 * thread, so ticks can touch views.
	 */
	Handler handler = new Handler();
	/**
	 * Starts true, so the chain the constructor starts runs without a call to startScroll.
	 */
	AtomicBoolean scrolling = new AtomicBoolean(true);

	// Delay between scroll steps, scaled by the screen density
	static final int scrollInterval = 24000
			/ App.getInstance().getResources().getDisplayMetrics().densityDpi;
	/**
	 * The current x scroll in pixels. It stays between 0 and the image width minus the view width.
	 */
	int scrollOffset = 0;
	// 1 scrolls forward, 2 scrolls back
	int scrollDirection = 1;
	Activity activity;

	View loginButton;
	View registerButton;

	HorizontalScrollView scrollView;
	ImageView scrollImage;

	/**
	 * A single instance, so AutoScrollTask's removeCallbacks(this) removes every pending post of
	 * it.
	 */
	Runnable scrollRunnable = new AutoScrollTask(this);

	public LoginRegisterBanner(Activity activity, LayoutInflater inflater,
			ViewGroup container) {
		this.activity = activity;
		View header = View.inflate(activity,
				R.layout.fragment_user_center_login, null);
		container.addView(header);

		// Views are looked up through the container after the header is added.
		loginButton = container.findViewById(R.id.login);
		registerButton = container.findViewById(R.id.register);

		scrollView = (HorizontalScrollView) container
				.findViewById(R.id.scroll_bg);
		scrollImage = (ImageView) container.findViewById(R.id.scroll_image);

		loginButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);

		scrollView.setOnTouchListener(new ConsumeTouchListener(this));

		// Starts the first tick. At 480 dpi, scrollInterval is 24000 / 480 = 50 ms per one-pixel
		// step; at 240 dpi it is 100 ms.
		handler.postDelayed(scrollRunnable, scrollInterval);
	}

	public void stopScroll() {
		scrolling.set(false);
	}

	public void startScroll() {
		scrolling.set(true);

		// If several posts are queued, the first tick to run removes the others, so only one chain
		// continues.
		handler.postDelayed(scrollRunnable, 1000L);
	}

	@Override
	public void onClick(View v) {
		// Each button starts its activity with its own request code so the results can be told
		// apart.
		if (v == loginButton) {
			Intent intent = new Intent(activity, LoginActivity.class);
			activity.startActivityForResult(intent, 2008);
		} else if (v == registerButton) {
			Intent intent = new Intent(activity, RegisterActivity.class);
			activity.startActivityForResult(intent, 2009);
		}
	}
}
