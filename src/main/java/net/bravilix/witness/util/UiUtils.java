/*
 * Small view helpers: pixel conversion through DensityUtil, hiding the keyboard, setting the
 * anonymous label and a dialog with one OK button.
 */
package net.bravilix.witness.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.fenlevo.utils.helper.DensityUtil;

import net.bravilix.witness.R;

public class UiUtils {

	public static int dpToPx(Context context, float dp) {
		return DensityUtil.dpToPx(context, dp);
	}

	public static void hideSoftInput(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the view's window token, so the view must be attached to a window; flag 0 hides the
		// keyboard however it was opened.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void hideKeyboard(Activity activity, View view) {
		hideSoftInput(activity, view);
	}

	/** Shows the anonymous name in place of a poster's nickname. */
	public static void setAnonymousName(TextView view) {
		view.setText(R.string.anonymous);
	}

	public static void showMessage(Activity activity, String title, String message) {
		// The OK button has no listener; the dialog closes itself when it is clicked.
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
