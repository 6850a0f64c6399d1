/*
 * Activity that acts as a date dialog. It fetches its DateDialogOptions by the intent's parking
 * key and sets the DatePicker from the options' timestamp through DateParts. The sure button
 * builds midnight in GMT+08:00 for the picked day and passes it to onDateSet. Any other click, and
 * a sure click with no listener, cancels; both cancel and dismiss finish the activity.
 */
package net.bravilix.witness.ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.TimeZone;

import net.bravilix.witness.R;
import net.bravilix.witness.util.DateParts;

/**
 * The date picker DateDialogBuilder starts: opens on the options' timestamp (1990-01-01 when it is
 * unset) and hands the chosen day (midnight, UTC+8, as DateParts reads it) to the options'
 * listener. It is the DialogInterface the listener gets.
 */
public class SelectDateDialog extends Activity implements DialogInterface, View.OnClickListener {

	DateDialogOptions options;
	DatePicker picker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		options = (DateDialogOptions) DialogItemOptions.deserialize(getIntent().getStringExtra("parameter"));
		setContentView(R.layout.dialog_select_date);
		setFinishOnTouchOutside(options.canceledOnTouchOutside);
		picker = (DatePicker) findViewById(R.id.date_picker);
		// Timestamps below this threshold fall back to the 1990-01-01 default.
		DateParts date = new DateParts(options.timestamp >= -2209017600000L ? options.timestamp
				: new DateParts("1990-01-01").time);
		// DateParts months are read as 1-based and DatePicker months are 0-based, hence the -1;
		// for example, month 1 becomes January (0).
		picker.updateDate(date.year, date.month - 1, date.day);
		findViewById(R.id.sure).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sure && options.listener != null) {
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
			// clear() zeroes hour, minute, second and millisecond, so the result is the start of
			// the picked day rather than the current time of day.
			c.clear();
			// getMonth is already 0-based, as Calendar expects, so no adjustment is needed here.
			c.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
			options.listener.onDateSet(this, c.getTimeInMillis());
			// With autoDismiss false, the activity stays open after reporting the date.
			if (options.autoDismiss) {
				dismiss();
			}
		} else {
			cancel();
		}
	}

	@Override
	public void cancel() {
		finish();
	}

	@Override
	public void dismiss() {
		finish();
	}
}
