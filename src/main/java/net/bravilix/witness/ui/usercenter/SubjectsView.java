/*
 * Topics section of the user center. bind shows one of three states: hidden by privacy bit 1
 * (unless forceShow), empty, or a list of topic names with dividers between them. It then adjusts
 * the title row's padding and gravity. One TopicClickListener serves the items and the whole
 * section. setForceShow must be called before bind to affect it.
 */
package net.bravilix.witness.ui.usercenter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import net.bravilix.witness.R;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.protocol.json_obj.UserInfo;
import net.bravilix.witness.ui.adapter.CountLabelHelper;

import com.fenlevo.utils.helper.DensityUtil;

public class SubjectsView extends SectionView {

	boolean forceShow = false;

	/**
	 * A single shared instance, so every item and the section open the same topic list.
	 */
	OnClickListener itemClickListener = new TopicClickListener(this);

	public View createTopicItem(String name) {
		View item = View.inflate(getContext(),
				R.layout.adapter_user_center_subjects, null);

		TextView tv = (TextView) item.findViewById(R.id.title_main);
		tv.setText(name);
		
		item.setOnClickListener(itemClickListener);
		return item;
	}

	public SubjectsView(Context context) {
		super(context);
	}

	@Override
	public void bind(UserInfo userInfo, Activity activity) {
		super.bind(userInfo, activity);

		titleSub.setText(R.string.subjects);

		int count = 0;
	
		// 我的帖子
		if (userInfo != null) {
			count = userInfo.getTopics_count();
		}

		boolean isSelf = userInfo.getUserid() == AppState.getInstance()
				.getUid();

		// Privacy bit 1 hides the topics
		boolean canSee = ((userInfo.getPrivacy() & (1 << 1)) == 0);

		// When hidden, the count reads 0 and the section is disabled. The click listener set at
		// the end is still attached.
		if (!forceShow && !canSee) {
			CountLabelHelper.setCountText(titleMain, 0, 0);
			content.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);
			emptyText.setText(R.string.user_topic_is_hide);
			setEnabled(false);
		} else {
			// The state is chosen by topics_count, but the rows come from the topics list, so the
			// two can differ in size.
			if (count == 0) {
				setEnabled(true);
				CountLabelHelper.setCountText(titleMain, 0, 0);
				content.setVisibility(View.GONE);
				emptyText.setVisibility(View.VISIBLE);
				emptyText.setText(R.string.user_topic_is_empty);
			} else {
				setEnabled(true);
				// Rows from an earlier bind are removed before the new ones are added.
				content.removeAllViews();
				content.setVisibility(View.VISIBLE);
				emptyText.setVisibility(View.GONE);
				int size = userInfo.getTopics()
						.size();
				for (int i = 0; i < userInfo.getTopics()
						.size(); i++) {
					String name = userInfo.getTopics()
							.get(i);

					View v = createTopicItem(name);
					content.addView(v);

					// Dividers go only between rows. For example, three topics give row, divider,
					// row, divider, row.
					if (i != size - 1) {
						content.addView(getDivider());
					}
				}

				CountLabelHelper.setCountText(titleMain, 0, count);
			}
		}

		// With at least two topics shown, the title gets 4 dp of top padding and centers only
		// horizontally. Otherwise it is fully centered with no padding.
		if (count >= 2 && content.getVisibility() == View.VISIBLE) {
			int padding = DensityUtil.dip2px(activity, 4.0f);
			titleRoot.setPadding(0, padding, 0, 0);
			titleRoot.setGravity(Gravity.CENTER_HORIZONTAL);
		} else {
			titleRoot.setPadding(0, 0, 0, 0);
			titleRoot.setGravity(Gravity.CENTER);
		}

		titleRoot.requestLayout();

		setOnClickListener(itemClickListener);
	}

	public void setForceShow(boolean foceShow) {
		this.forceShow = foceShow;
	}

}
