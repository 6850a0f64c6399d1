/*
 * Positive-button handler for ActivityActivity's bind-phone dialog: it starts BindPhoneActivity
 * for a result with request code 2005 and does not dismiss the dialog itself.
 */
package net.bravilix.witness.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;

import net.bravilix.witness.ui.activity.accounts.BindPhoneActivity;

class BindPhoneClickListener implements DialogInterface.OnClickListener {
	final ActivityActivity activity;
	BindPhoneClickListener(ActivityActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(activity, BindPhoneActivity.class);
		activity.startActivityForResult(intent, 2005);
	}
}
