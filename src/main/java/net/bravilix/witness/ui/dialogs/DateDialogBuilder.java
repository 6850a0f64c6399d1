/*
 * Collects date-dialog settings in a DateDialogOptions object, then launches SelectDateDialog as
 * an activity, passing the options serialized under the "parameter" extra.
 */
package net.bravilix.witness.ui.dialogs;

import android.content.Context;
import android.content.Intent;

public class DateDialogBuilder extends AlertDialogBuilder {

	public DateDialogBuilder(Context context) {
		super(context);
		setOptions(new DateDialogOptions());
	}
	
	public DateDialogBuilder setTimestamp(long timestamp){
		((DateDialogOptions)getOptions()).timestamp = timestamp;
		return this;
	}

	public DateDialogBuilder setOnDateSetListener(
			OnDateSetListener listener) {
		DateDialogOptions options = (DateDialogOptions) getOptions();
		options.listener = listener;
		// Registering a listener also clears autoDismiss on the shared options object.
		options.autoDismiss = false;
		return this;
	}

	@Override
	public void show() {
		Intent intent = new Intent(context, SelectDateDialog.class);
		intent.putExtra("parameter", DialogItemOptions.serialize(options));
		context.startActivity(intent);
	}
}
