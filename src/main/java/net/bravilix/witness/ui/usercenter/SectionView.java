/*
 * Base for user center list sections: a title row with main and sub text, an empty message, a
 * content container and a divider. bind only stores the user and activity. Subclasses override it
 * to fill the views and call through first so the fields are set.
 */
package net.bravilix.witness.ui.usercenter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.bravilix.witness.R;
import net.bravilix.witness.protocol.json_obj.UserInfo;

public class SectionView extends LinearLayout {

	LinearLayout titleRoot;
	TextView titleMain;
	TextView titleSub;
	TextView emptyText;
	LinearLayout content;
	View divider;
	UserInfo userInfo;
	Activity activity;

	public SectionView(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		inflate(getContext(), R.layout.user_center_list, this);

		titleRoot = (LinearLayout) findViewById(R.id.title_root);
		titleMain = (TextView) findViewById(R.id.title_main);
		titleSub = (TextView) findViewById(R.id.title_sub);
		emptyText = (TextView) findViewById(R.id.empty_text);
		content = (LinearLayout) findViewById(R.id.content);
		divider = findViewById(R.id.divider);
	}

	public void bind(UserInfo userInfo, Activity activity) {
		this.userInfo = userInfo;
		this.activity = activity;
	}

	/**
	 * Builds a new 1 px full-width line in the divider color on each call, because a view can have
	 * only one parent. The inflated divider field is a separate view.
	 */
	public View getDivider() {
		View divider = new View(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		divider.setLayoutParams(params);
		divider.setBackgroundColor(this.getResources().getColor(
				R.color.divider));

		return divider;
	}
}
