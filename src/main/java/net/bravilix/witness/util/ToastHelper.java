/*
 * Each show posts to the main looper, where the previous toast of this instance is cancelled and a
 * new one shown; replacement spans only one instance, since the toast field is per object.
 */
package net.bravilix.witness.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows short messages; one toast is reused, so a new message replaces the last. Safe to call
 * from any thread.
 */
public class ToastHelper {

	final Context context;
	Toast toast;

	public ToastHelper(Context context) {
		this.context = context;
	}

	public void show(int resId) {
		show(context.getString(resId));
	}

	public void show(final String msg) {
		// Toasts must be made on a looper thread; posting also means the message appears after the
		// current main-thread work, even when called from the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (toast != null) {
					toast.cancel();
				}
				toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}

	public void showToast(int resId) {
		show(resId);
	}

	public void showToast(String msg) {
		show(msg);
	}
}
