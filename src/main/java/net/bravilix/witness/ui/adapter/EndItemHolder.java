package net.bravilix.witness.ui.adapter;

import android.view.View;
import android.widget.TextView;

/**
 * Child views of the trailing share row for a topic.
 */
class EndItemHolder {
	View root;
	TextView shareTitle;
	View shareMoment;
	View shareQzone;
	View shareWeibo;
}
