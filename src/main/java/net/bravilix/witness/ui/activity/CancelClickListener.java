/*
 * Negative-button handler for ActivityActivity's bind-phone dialog; a click just dismisses the
 * dialog.
 */
package net.bravilix.witness.ui.activity;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final ActivityActivity activity;
	CancelClickListener(ActivityActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
