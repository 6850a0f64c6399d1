/*
 * Groups the views of a content row or a sub reply row for reuse; it only holds references, each
 * null until assigned.
 */
package net.bravilix.witness.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.bravilix.witness.ui.views.ImageGridView;

/**
 * Child views of one content row (index 0 also shows author fields), or of one sub reply row.
 */
class MiddleViewHolder {
	View root;
	ImageView headImage;
	View nameRow;
	TextView nameText;
	ImageView addressIcon;
	TextView timeText;
	TextView contentText;
	ImageGridView imageGrid;
	TextView address;
	TextView name;
	TextView comment;
	TextView floor;
}
