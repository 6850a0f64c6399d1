/*
 * Dialog whose content is any given layout. The message is set only when the layout has a view
 * with id text and msg is non-null; otherwise the layout shows just its own views.
 */
package net.bravilix.witness.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import net.bravilix.witness.R;

/**
 * A spinner dialog from the given layout; a layout with a text view shows msg there.
 */
public class ProgressDialog extends Dialog {

	public ProgressDialog(Context context, int layoutId, String msg) {
		super(context);
		// Must come before setContentView, because the platform rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutId);
		TextView text = (TextView) findViewById(R.id.text);
		if (text != null && msg != null) {
			text.setText(msg);
		}
	}

	public ProgressDialog(Context context, int layoutId, int msgResId) {
		this(context, layoutId, context.getString(msgResId));
	}
}
