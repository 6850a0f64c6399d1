/*
 * Builds a two-button dialog: the positive button opens LoginActivity and the negative button
 * opens RegisterActivity. Both are started for result from the given activity, so that activity's
 * onActivityResult sees 2008 or 2009. It keeps no state between calls.
 */
package net.bravilix.witness.ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import net.bravilix.witness.R;
import net.bravilix.witness.ui.activity.accounts.LoginActivity;
import net.bravilix.witness.ui.activity.accounts.RegisterActivity;

/**
 * Asks a logged-out user to log in or register. The screens are started for result with the
 * request codes 2008 (login) and 2009 (register) that the profile tab answers to.
 */
public class LoginDialog {

	/**
	 * A null message shows the default request to log in.
	 */
	public void show(final Activity activity, String message) {
		AlertDialogBuilder builder = new AlertDialogBuilder(activity);
		if (message == null) {
			builder.setMessage(R.string.login_dialog_message);
		} else {
			builder.setMessage(message);
		}
		// The default options leave the dialog cancelable, so the back key or an outside tap
		// closes it without starting either screen.
		builder.setPositiveButton(R.string.login_dialog_login, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.startActivityForResult(new Intent(activity, LoginActivity.class), 2008);
			}
		});
		// Register sits on the negative button; the platform closes the dialog after either button
		// is pressed.
		builder.setNegativeButton(R.string.login_dialog_register, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.startActivityForResult(new Intent(activity, RegisterActivity.class), 2009);
			}
		});
		builder.show();
	}
}
