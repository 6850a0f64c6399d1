/*
 * Shows one topic through a TopicAdapter inside a ZrcListView. setTopic and setTopicFilter may be
 * called before initView: the values are stored in fields and handed to the adapter when initView
 * builds it, and later calls forward them to the adapter directly.
 */
package net.bravilix.witness.ui.discussion;

import android.os.Bundle;
import android.view.View;

import net.bravilix.witness.R;
import net.bravilix.witness.protocol.json_obj.Topic;
import net.bravilix.witness.ui.base.BaseFragment;
import net.bravilix.witness.ui.adapter.TopicAdapter;
import net.bravilix.witness.ui.adapter.TopicAdapterListener;

import com.fenlevo.utils.FileLogger;
import com.fenlevo.utils.annotation.BindView;
import com.fenlevo.utils.annotation.LayoutRes;

import zrc.widget.ZrcListView;

@LayoutRes(layoutId = R.layout.fragment_topic)
public class TopicDetailFragment extends BaseFragment {

	@BindView(viewId = R.id.list)
	ZrcListView topicList;

	TopicAdapter adapter;
	TopicAdapterListener topicFilter;
	Topic topic;

	public void setTopic(Topic t) {
		this.topic = t;
		if (adapter != null) {
			adapter.setTopic(t);
		} else {
			// Before initView the adapter is null, so the topic is only stored and is applied when
			// the adapter is created.
			FileLogger.logDebug("ViewTopicActivityT", "set t err");
		}
	}

	public void setTopicFilter(TopicAdapterListener topicFilter) {
		this.topicFilter = topicFilter;
		if (adapter != null) {
			adapter.setListener(topicFilter);
		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Returns true and releases the adapter while it is loading, so that back press is consumed.
	 * It returns false when there is no adapter or nothing is loading.
	 */
	public boolean handleBackPress() {
		if (adapter == null || !adapter.isLoading()) {
			return false;
		} else {
			adapter.release();
			return true;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void initView() {
		adapter = new TopicAdapter(getActivity(), topic, topicFilter);
		topicList.setAdapter(adapter);
		topicList.setRefreshMode(0);
	}

	public TopicAdapter getAdapter() {
		return adapter;
	}

}
