/*
 * Default toast methods for screens; the implementer must be a Context, since this is cast to one,
 * and each call makes a new ToastHelper.
 */
package net.bravilix.witness.util;

import android.content.Context;

/**
 * A screen that can show short messages.
 */
public interface MessageActivity {

	default void showToast(int resId) {
		new ToastHelper((Context) this).show(resId);
	}

	default void showToast(String msg) {
		new ToastHelper((Context) this).show(msg);
	}
}
