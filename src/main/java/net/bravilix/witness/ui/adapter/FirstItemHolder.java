package net.bravilix.witness.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Child views of the title row, tagged under its layout id.
 */
class FirstItemHolder {
	View root;
	ImageView titleImage;
	TextView title;
}
