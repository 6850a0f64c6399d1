/*
 * Groups the views of a first row so they are looked up once; it holds references only, and each
 * field stays null until the builder of the row assigns it.
 */
package net.bravilix.witness.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Child views of the title row, or of a reply's first row, tagged under its layout id.
 */
class FirstViewHolder {
	View root;
	ImageView titleImage;
	TextView title;
	ImageView headImage;
	TextView name;
	TextView time;
	TextView content;
	View praiseRoot;
	ImageView praiseImage;
	TextView praiseText;
	View divider;
}
