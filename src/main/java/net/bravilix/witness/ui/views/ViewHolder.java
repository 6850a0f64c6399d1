/*
 * Wraps one View, given at construction, in a private field with no accessor.
 */
package net.bravilix.witness.ui.views;

import android.view.View;

public class ViewHolder {
	private View view;

	public ViewHolder(View view) {
		this.view = view;
	}

}
