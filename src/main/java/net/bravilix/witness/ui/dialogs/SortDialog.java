/*
 * Dialog with two option views. The constructor reads sort_order from preferences to mark one as
 * selected. A click saves the chosen OrderBy value back, calls the listener if one is set, and
 * closes the dialog.
 */
package net.bravilix.witness.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import net.bravilix.witness.R;
import net.bravilix.witness.common.OrderBy;
import net.bravilix.witness.ui.discussion.MapFragment;
import net.bravilix.witness.util.PreferenceHelper;

/**
 * Lets the user sort the home topics by hotness or by time. The order shown selected is the one
 * kept in the preference sort_order; a choice is kept there and handed to the listener.
 */
public class SortDialog extends Dialog implements View.OnClickListener {

	SortChangeListener listener;
	View byHot;
	View byTime;

	public SortDialog(Activity activity) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_sort);
		byHot = findViewById(R.id.sort_by_hot);
		byTime = findViewById(R.id.sort_by_time);
		byHot.setOnClickListener(this);
		byTime.setOnClickListener(this);
		// When nothing is saved, -1 goes to fromValue; only BY_HOT or BY_TIME marks a view, so any
		// other result leaves neither selected.
		OrderBy order = OrderBy.fromValue(PreferenceHelper.getInt(activity, "sort_order", -1));
		byHot.setSelected(order == OrderBy.BY_HOT);
		byTime.setSelected(order == OrderBy.BY_TIME);
	}

	public void setSortChangeListener(SortChangeListener listener) {
		this.listener = listener;
	}

	public void setMapMode(boolean mapMode) {
	}

	public void setMapFragment(MapFragment mapFragment) {
	}

	@Override
	public void onClick(View v) {
		// Any view other than byTime counts as sort by hotness.
		OrderBy order = v == byTime ? OrderBy.BY_TIME : OrderBy.BY_HOT;
		PreferenceHelper.putInt(getContext(), "sort_order", order.value);
		if (listener != null) {
			listener.onSortChanged(order);
		}
		dismiss();
	}
}
