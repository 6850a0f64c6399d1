/*
 * Builder subclass that adds only a fluent setter for the cancelable flag, written into the shared
 * options before show().
 */
package net.bravilix.witness.ui.dialogs;

import android.content.Context;

/**
 * A question with two buttons.
 */
public class ConfirmDialog extends AlertDialogBuilder {

	public ConfirmDialog(Context context) {
		super(context);
	}

	public ConfirmDialog setCancelable(boolean cancelable) {
		options.cancelable = cancelable;
		return this;
	}
}
