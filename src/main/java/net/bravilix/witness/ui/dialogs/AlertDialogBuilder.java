/*
 * Fluent wrapper around AlertDialog.Builder that stores its settings and applies them only in
 * show(). Title, message, buttons and list mode live in private fields, while the list entries and
 * the closing flags live in a DialogItemOptions that setOptions replaces wholesale. Call
 * setOptions before setItems or setSingleChoiceItems, or their entries are lost with the old
 * object. Each show() builds a new AlertDialog from the current fields.
 */
package net.bravilix.witness.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Collects a title, a message or a list, and up to two buttons, then shows them as one dialog.
 * getDialog gives the options that say how the dialog may be closed.
 */
public class AlertDialogBuilder {

	protected Context context;
	protected DialogItemOptions options = new DialogItemOptions();
	private CharSequence title;
	private CharSequence message;
	/**
	 * A string resource id; 0 means no positive button is added.
	 */
	private int positiveText;
	private DialogInterface.OnClickListener positiveListener;
	private int negativeText;
	private DialogInterface.OnClickListener negativeListener;
	private boolean singleChoice;
	/**
	 * Index marked in a single-choice list; -1 marks none.
	 */
	private int checkedItem = -1;
	private DialogInterface.OnClickListener itemListener;

	public AlertDialogBuilder(Context context) {
		this.context = context;
	}

	public AlertDialogBuilder setOptions(DialogItemOptions options) {
		this.options = options;
		return this;
	}

	public DialogItemOptions getOptions() {
		return options;
	}

	public DialogItemOptions getDialog() {
		// Returns the same object as getOptions.
		return options;
	}

	public AlertDialogBuilder setTitle(int resId) {
		return setTitle(context.getString(resId));
	}

	public AlertDialogBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public AlertDialogBuilder setMessage(int resId) {
		return setMessage(context.getString(resId));
	}

	public AlertDialogBuilder setMessage(String message) {
		this.message = message;
		return this;
	}

	public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
		positiveText = textId;
		positiveListener = listener;
		return this;
	}

	/**
	 * The single button of a notice; it takes the positive place.
	 */
	public AlertDialogBuilder setConfirmButton(int textId, DialogInterface.OnClickListener listener) {
		return setPositiveButton(textId, listener);
	}

	public AlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
		negativeText = textId;
		negativeListener = listener;
		return this;
	}

	/**
	 * A plain list; a tap reports the item's index and closes the dialog. selected is not marked.
	 */
	public AlertDialogBuilder setItems(String[] entries, int selected, DialogInterface.OnClickListener listener) {
		// Both list setters write entries into the current options object; the last one called
		// decides singleChoice and the item listener.
		options.entries = entries;
		singleChoice = false;
		itemListener = listener;
		return this;
	}

	/**
	 * A list with checkedItem marked; a tap reports the index and closes the dialog if
	 * options.autoDismiss is set.
	 */
	public AlertDialogBuilder setSingleChoiceItems(String[] entries, int checkedItem,
			DialogInterface.OnClickListener listener) {
		options.entries = entries;
		singleChoice = true;
		this.checkedItem = checkedItem;
		itemListener = listener;
		return this;
	}

	public void show() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}
		if (message != null) {
			builder.setMessage(message);
		}
		if (options.entries != null) {
			if (singleChoice) {
				// Wraps the listener because a platform single-choice list does not close on a
				// tap; the dialog is closed here only when autoDismiss is set.
				builder.setSingleChoiceItems(options.entries, checkedItem, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (itemListener != null) {
							itemListener.onClick(dialog, which);
						}
						if (options.autoDismiss) {
							dialog.dismiss();
						}
					}
				});
			} else {
				// The platform closes a plain list after the listener runs, so autoDismiss has no
				// effect here.
				builder.setItems(options.entries, itemListener);
			}
		}
		// A resource id is never 0, so 0 marks an unset button.
		if (positiveText != 0) {
			builder.setPositiveButton(positiveText, positiveListener);
		}
		if (negativeText != 0) {
			builder.setNegativeButton(negativeText, negativeListener);
		}
		// Controls closing with the back key, and also gates the touch-outside setting below.
		builder.setCancelable(options.cancelable);
		AlertDialog dialog = builder.create();
		// Turning touch-outside on would make the dialog cancelable again.
		dialog.setCanceledOnTouchOutside(options.cancelable && options.canceledOnTouchOutside
				&& options.cancelableOnTouchOutside);
		dialog.show();
	}
}
