/*
 * Groups the views of an end row so they are looked up once and reused; it has no behaviour of its
 * own.
 */
package net.bravilix.witness.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Child views of the trailing share row for a topic, or of a "more" row of replies.
 */
class EndViewHolder {
	View root;
	TextView shareTitle;
	View shareMoment;
	View shareQzone;
	View shareWeibo;
	TextView more;
	ImageView progress;
	View divider;
}
