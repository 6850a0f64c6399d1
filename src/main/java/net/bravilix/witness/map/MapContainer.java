/*
 * Hosts a MapFragment in a view added on top of an Activity's window, without a fragment manager.
 * attach sizes a square map frame from the display, creates the fragment and drives its attach,
 * create and view steps by hand, then adds the root view to the window. Afterwards it posts either
 * HideViewRunnable or ShowMapRunnable for 300 ms later. The other public methods forward Activity
 * lifecycle events to the fragment and do nothing until attach has created it.
 */
package net.bravilix.witness.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenlevo.utils.helper.DensityUtil;
import net.bravilix.witness.R;
import net.bravilix.witness.ui.discussion.MapFragment;
import net.bravilix.witness.ui.discussion.MarkerMode;

public class MapContainer {

	/**
	 * Null until attach runs, which is why every forwarding method checks it first.
	 */
	public MapFragment mapFragment;

	/**
	 * Set by attach and read by HideViewRunnable to hide the whole overlay.
	 */
	View rootView;
	
	public void onPause() {
		if (mapFragment != null) {
			mapFragment.onPause();
		}
	}

	/**
	 * Square frame that receives the fragment's view, both in attach and again in ShowMapRunnable.
	 */
	ViewGroup mapWrapper;

	public void onCreate(Bundle savedInstanceState) {
		if (mapFragment != null) {
			mapFragment.onSaveInstanceState(savedInstanceState);
		}
	}

	public void onResume() {
		if (mapFragment != null) {
			mapFragment.onResume();
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		if (mapFragment != null) {
		    mapFragment.onViewStateSaved(outState);
		}
	}

	public void attach(Context context, View rootView,
			MarkerMode mode, boolean showImmediately) {
		this.rootView = rootView;
		final LinearLayout mapRoot = (LinearLayout) rootView.findViewById(R.id.map_root);
		mapWrapper = (FrameLayout) rootView
				.findViewById(R.id.map_wrapper);
		int padding = DensityUtil.dpToPx(context, 14f);
		// The square is the screen width minus padding on both sides; e.g. a 1080x1920 display
		// with 42 px padding gives size 996 and topPadding (1920 - 996) / 2 = 462, centring the
		// square vertically.
		int size = context.getResources().getDisplayMetrics().widthPixels - padding * 2;
		int topPadding = (context.getResources().getDisplayMetrics().heightPixels - size) / 2;
		mapWrapper.getLayoutParams().width = size;
		mapWrapper.getLayoutParams().height = size;
		// Only left and top padding are set; the right and bottom are left to the square's fixed
		// size.
		mapRoot.setPadding(padding, topPadding, 0, 0);
		
		final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				2046,
				PixelFormat.TRANSLUCENT);
		
		// Kept invisible but still laid out, so the map can be created before HideViewRunnable
		// removes it from layout.
		if (!showImmediately) {
			rootView.setVisibility(View.INVISIBLE);
		}

		mapFragment = MapFragment.newInstance(mode);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// These calls run in order, so the fragment has created its view before mapWrapper.addView
		// reads getView; the cast requires the context to be an Activity.
		mapFragment.onAttach((Activity) context);
		mapFragment.onCreate(null);
		mapFragment.onCreateView(inflater, null, null);
		mapWrapper.addView(mapFragment.getView());

		try {
			((Activity) context).getWindow().addContentView(rootView,
					layoutParams);
		} catch (Exception e) {

		}
		// new Handler() binds to the calling thread's Looper, so attach must run on a thread that
		// has one, normally the UI thread.
		if (!showImmediately) {
			new Handler().postDelayed(new HideViewRunnable(this), 300);
		} else {
			new Handler().postDelayed(new ShowMapRunnable(this), 300);
		}
	}

	public void onLowMemory() {
		if (mapFragment != null) {
			mapFragment.destroyMap();
		}
	}
}
