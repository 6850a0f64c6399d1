/*
 * Holds one cover row's views and a sortTime value as plain package-private fields, with no
 * behaviour of its own.
 */
package net.bravilix.witness.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class CoverViewHolder {
	View root;
	ImageView picture;
	ImageView avatar;
	TextView label;
	TextView subtitle;
	ImageView icon;
	View footer;
	View container;
	
	long sortTime;
}
