/*
 * Holds one topic list row's views; TopicListAdapter fills it when a row is inflated and stores it
 * as that row's tag for reuse.
 */
package net.bravilix.witness.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class TopicListItemHolder {
	View root;
	View contentRoot;
	
	TextView title;
	View content;
	View picWrapper;
	ImageView pic;
	ImageView hot;
	View usrTime;
	TextView usrName;
	TextView time;
	View addressRoot;
	TextView address;
	TextView distance;
	View divider;
}
