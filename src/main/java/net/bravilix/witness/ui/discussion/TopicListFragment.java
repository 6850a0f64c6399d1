/*
 * Lists topics in two stages: a full list of TopicTiny entries, then TopicLite details fetched in
 * pages of up to ten. refreshData takes the tiny list from the shared topic cache once its status
 * is Ready and starts paging. onResponse handles three kinds of result: tiny lists from a
 * TopicWaitTask, forced tiny reloads, and lite pages. Pull-to-refresh reloads the tiny list, and
 * load-more fetches the next lite page. Event-bus subscribers tie the list to map loading and
 * location changes.
 */
package net.bravilix.witness.ui.discussion;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import net.bravilix.witness.BuildFlags;
import net.bravilix.witness.R;
import net.bravilix.witness.common.OrderBy;
import net.bravilix.witness.data.ResponseHandler;
import net.bravilix.witness.data.SessionHandler;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.data.message.TopicWaitTask;
import net.bravilix.witness.data.message.TopicLiteLoader;
import net.bravilix.witness.data.message.TopicTinyLoader;
import net.bravilix.witness.data.topic.CachedSection;
import net.bravilix.witness.data.topic.TopicCache;
import net.bravilix.witness.data.topic.TopicCacheStatus;
import net.bravilix.witness.geo.LabeledPoint;
import net.bravilix.witness.protocol.bean.Response;
import net.bravilix.witness.protocol.bean.TopicLiteListRequest;
import net.bravilix.witness.protocol.bean.TopicLiteListResponse;
import net.bravilix.witness.protocol.bean.TopicTinyListRequest;
import net.bravilix.witness.protocol.bean.TopicTinyListResponse;
import net.bravilix.witness.protocol.json_obj.TopicLite;
import net.bravilix.witness.protocol.json_obj.TopicTiny;
import net.bravilix.witness.ui.base.BaseFragment2;
import net.bravilix.witness.ui.activity.ViewTopicActivity;
import net.bravilix.witness.ui.adapter.TopicListAdapter;
import net.bravilix.witness.ui.dialogs.LoginDialog;
import net.bravilix.witness.ui.views.swiprefresh.OnLoadMoreListener;
import net.bravilix.witness.ui.views.swiprefresh.SwipeRefreshListView;
import net.bravilix.witness.util.MessageActivity;

import com.fenlevo.utils.FileLogger;

import org.simple.eventbus.Subscriber;

public class TopicListFragment extends BaseFragment2 implements View.OnClickListener,
		AdapterView.OnItemClickListener, ResponseHandler {

	SwipeRefreshListView listView;
	TopicListAdapter adapter;
	/**
	 * Stays null until the first tiny list arrives; loadFromTop and loadNextPage treat null as
	 * nothing loaded.
	 */
	List<TopicTiny> tinyTopics;
	/**
	 * Details already fetched, in the same order as the first entries of tinyTopics; it is never
	 * null.
	 */
	List<TopicLite> liteTopics = new ArrayList<>();
	/**
	 * Compared by reference in refreshData, so only a different sections object causes a rebuild.
	 */
	List<CachedSection> regionSnapshot;
	LabeledPoint location;
	TopicTinyLoader tinyTask;
	TopicLiteLoader liteTask;
	/**
	 * Sent only by the forced reload in loadFromTop.
	 */
	OrderBy sortOrder = OrderBy.BY_HOT;

	public TopicListFragment() {
	}

	final void loadFromTop() {
		FileLogger.logDebug("TopicListFragment",
				"loadFromTop:" + (tinyTopics == null ? 0 : tinyTopics.size()));

		// Before any tiny list exists, a forced reload has nothing to replace, so it waits for the
		// cache load instead.
		if (tinyTopics == null) {

			FileLogger.logDebug("TopicListFragment", "wait data load finish");
			new TopicWaitTask(null, TopicListFragment.this).start();
		} else {

			FileLogger.logDebug("TopicListFragment", "refresh force ");

			TopicTinyListRequest request = AppState.getInstance().getStorage().getState().getRequest();
			request.setForce(true);
			request.setOrder_by(sortOrder.value);

			if (tinyTask != null)
				tinyTask.cancel();

			tinyTask = new TopicTinyLoader(request,
					TopicListFragment.this);

			tinyTask.start();
		}
	}

	final void loadFromBottom() {
		FileLogger.logDebug("TopicListFragment", "loadFromBottom:");
		loadNextPage();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is reused across view recreation. It is removed from its old parent, if it
		// still has one, because Android rejects adding a view that already has one.
		if (rootView == null) {
			rootView = inflater
					.inflate(R.layout.fragment_topic_list, container, false);

		} else if (rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}

		adapter = new TopicListAdapter(getActivity(), null);

		listView = (SwipeRefreshListView) rootView.findViewById(R.id.ptr_list);
		// location may still be null here. onLocationChanged only stores the point, so a new
		// location reaches the adapter the next time the view is created.
		adapter.setDistanceCalculator(location);

		listView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				loadFromTop();

			}
		});

		listView.setOnLoadMoreListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				loadFromBottom();

			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void setSortOrder(OrderBy orderBy) {
		this.sortOrder = orderBy;

	}

	public void refreshData() {

		TopicCache tcache = AppState.getInstance().getStorage();

		FileLogger.logDebug("TopicListFragment",
				"refreshData" + tcache.getState().getStatus());

		if (tcache.getState().getStatus() == TopicCacheStatus.Ready) {
			// A new sections object clears the fetched details and rebuilds the tiny list from the
			// merged sections before paging starts again.
			if (regionSnapshot != tcache.getState().getSections()) {
				listView.getSwipeRefreshLayout().setRefreshing(false);

				regionSnapshot = AppState.getInstance().getStorage().getState().getSections();

				liteTopics.clear();
				tinyTopics = new ArrayList<>();
				tinyTopics.addAll(AppState.getInstance().getStorage().getState().mergeTopics());

				FileLogger.logDebug("TopicListFragment", "tinyList:" + tinyTopics.size());
				if (tinyTopics.size() > 0) {
					showLoading();
					loadNextPage();
				} else {
					showEmpty();
				}
			} else if(tinyTopics!= null && tinyTopics.size() == 0) {
				FileLogger.logDebug("TopicListFragment",
						"refreshData region not changed!");

				showEmpty();
			} else {
				FileLogger.logDebug("TopicListFragment",
						"refreshData region not changed!");
				// Sections are unchanged: the first page is fetched if no details exist yet;
				// otherwise the kept details are shown again.
				if (liteTopics.size() == 0) {
					showLoading();
					loadNextPage();
				} else {
					listView.setStatus(3);
					adapter.setTopics(liteTopics);
				}
			}
		} else if (tcache.getState().getStatus() == TopicCacheStatus.Fail) {
			// something wrong
			FileLogger.logDebug("TopicListFragment",
					"empty");
			showEmpty();
		} else if (tcache.getState().getStatus() == TopicCacheStatus.Loading) {
			FileLogger
					.logDebug("TopicListFragment", "refreshData task start");

			showLoading();
			// The wait task reports back through onResponse with a null request.
			new TopicWaitTask(null, TopicListFragment.this).start();
		}
	}

	public void showLoading() {
		listView.setStatus(1);
		adapter.refresh();
	}

	@Override
	public void onClick(View v) {
	}

	@Subscriber(tag = "map_load_finish")
	public void onEventMapLoadFinish() {
		refreshData();
		FileLogger.logDebug("TopicListFragment", "onEventMapLoadFinish");
	}

	@Subscriber(tag = "map_start_load")
	public void onEventMapStartLoad() {
		showLoading();
		FileLogger.logDebug("TopicListFragment", "onEventMapStartLoad");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), ViewTopicActivity.class);

		TopicLite topic = (TopicLite) adapter.getItem(position);
		FileLogger.logError("TopicListFragment", "click at:" + position);
		if (topic != null) {
			// Users who are not logged in get the login dialog instead of the topic view.
			if (!AppState.getInstance().isLoggedIn()) {
				new LoginDialog().show(getActivity(), null);
			} else {
				intent.putExtra("tid", topic.getTid());
				startActivity(intent);
			}
		} else {
			FileLogger.logError("TopicListFragment",
					"topic is null at:" + position);
		}
	}

	@Subscriber(tag = "location_change")
	public void onLocationChanged(LabeledPoint point) {
		location = point;
		FileLogger.logDebug("TopicListFragment", "onLocationChanged" + point);
	}

	@Override
	public void onResponse(int tag, Object request, Object response) {
		Response resp = (Response) response;

		// Each response records the current sections, so a later refreshData with the same
		// sections does not rebuild the list.
		regionSnapshot = AppState.getInstance().getStorage().getState().getSections();
		listView.stopRefreshing();
		FileLogger.logDebug("TopicListFragment", "onData");
		if (resp != null && resp.getResult() == 100) {
			// Every TopicWaitTask here is built with a null request, so this branch handles their
			// tiny-list results. Only the first section's topics are used; a missing or empty
			// first section shows the empty view.
			if (request == null) {
				TopicTinyListResponse tresp = (TopicTinyListResponse) response;
				if (tresp.getSectionTopics() != null
						&& tresp.getSectionTopics().size() > 0
						&& tresp.getSectionTopics().get(0).getTopics() != null
						&& tresp.getSectionTopics().get(0).getTopics().size() > 0) {

					liteTopics.clear();
					tinyTopics = new ArrayList<>();
					tinyTopics.addAll(tresp.getSectionTopics().get(0)
							.getTopics());
					FileLogger.logDebug("TopicListFragment",
							"tinyList:" + tinyTopics.size());

					loadNextPage();
				} else {
					showEmpty();
				}
			} else if (request instanceof TopicTinyListRequest) {

				FileLogger.logDebug("TopicListFragment", "start wait ");
				new TopicWaitTask(null, TopicListFragment.this).start();
			} else if (request instanceof TopicLiteListRequest) {
				TopicLiteListRequest req = (TopicLiteListRequest) request;
				TopicLiteListResponse liteResponse = (TopicLiteListResponse) response;

				int size = liteResponse.getTopics() == null ? 0 : liteResponse.getTopics()
						.size();
				// In non-release builds, a page whose detail count differs from the number of
				// requested ids raises a toast.
				if (req.getTids().size() != size && !BuildFlags.isRelease()) {
					((MessageActivity) getActivity())
							.showToast("这是测试版，id与概要匹配出错");
				}

				// Load-more stays on until every tiny entry has its details, as checked by
				// isLoadedToEnd.
				if (liteResponse.getTopics() != null && liteResponse.getTopics().size() > 0) {
					liteTopics.addAll(liteResponse.getTopics());
					listView.setLoadMoreOn(!isLoadedToEnd());
					FileLogger.logDebug("TopicListFragment",
							"liteList size:" + liteTopics.size());
					listView.setStatus(3);
					adapter.setTopics(liteTopics);
				} else {
					FileLogger.logDebug("TopicListFragment", "liteList: 0");
					// An empty page keeps any rows already shown and falls back to the empty view
					// only when none have been fetched.
					if (liteTopics.size() == 0) {
						showEmpty();
					} else {
						listView.setStatus(3);
						adapter.refresh();
					}
				}

			}
		} else {
			// As with the other failures, the empty view appears only when no details have been
			// fetched.
			if (liteTopics.size() == 0)
				showEmpty();

			SessionHandler.showError(getActivity(), tag,
					resp == null ? 100 : resp.getResult());
		}

	}

	public void showEmpty() {
		FileLogger.logDebug("TopicListFragment", "uiEmpty");
		listView.setStatus(2);
		listView.showEmptyImageHint(R.drawable.empty_topic,
				R.string.no_topic_found);
		adapter.refresh();
	}

	public void logTopicIds() {

		StringBuilder builder = new StringBuilder();

		// Logs the tids of both lists, each followed by ':'. Nothing is logged before the tiny
		// list exists.
		if (tinyTopics != null) {
			for (int i = 0; i < tinyTopics.size(); i++) {
				builder.append(tinyTopics.get(i).getTid() + ":");
			}

			FileLogger.logDebug("TopicListFragment",
					"TinyList:" + builder.toString());
			builder.setLength(0);

			for (int i = 0; i < liteTopics.size(); i++) {
				builder.append(liteTopics.get(i).getTid() + ":");
			}

			FileLogger.logDebug("TopicListFragment",
					"LiteList:" + builder.toString());

		}
	}

	/**
	 * Requests details for the tiny entries from liteSize up to edge, at most ten at a time. For
	 * example, with 25 tiny entries and 20 fetched, edge = min(24, 29) = 24, so indices 20 to 24
	 * are requested. With 25 tiny entries and none fetched, edge = min(24, 9) = 9, so indices 0 to
	 * 9 are requested.
	 */
	public void loadNextPage() {
		int tinySize = tinyTopics == null ? 0 : tinyTopics.size();
		int liteSize = liteTopics == null ? 0 : liteTopics.size();

		// lite与tiny的更新边界
		int edge = Math.min(tinySize - 1, liteSize + 10 - 1);

		FileLogger.logDebug("TopicListFragment", "loadNextPage:");
		logTopicIds();

		// 当前页还有显示需要加载
		if (liteSize < tinySize) {
			TopicLiteListRequest request = new TopicLiteListRequest();

			for (int i = liteSize; i <= edge; i++) {
				TopicTiny t = tinyTopics.get(i);
				request.put(t.getTid(), t);
			}

			FileLogger.logDebug("TopicListFragment",
					"loadNextPage:" + liteSize + "-" + edge);

			// Only one page request is kept; the earlier one is cancelled before a new one is
			// created.
			if (liteTask != null)
				liteTask.cancel();

			liteTask = new TopicLiteLoader(request,
					TopicListFragment.this);

			liteTask.start();
		} else { // 该停了
			// Every tiny entry has its details, so load-more is turned off and any refresh spinner
			// stops.
			listView.setLoadMoreOn(false);
			listView.stopRefreshing();
			adapter.refresh();
		}
	}

	public boolean isLoadedToEnd() {
		int tinySize = tinyTopics == null ? 0 : tinyTopics.size();
		int liteSize = liteTopics == null ? 0 : liteTopics.size();

		// True when the counts match and also when both lists are empty, for example 0 >= 0.
		boolean loadedToEnd = liteSize >= tinySize;
		FileLogger.logDebug("TopicListFragment", "loadToEnd:" + loadedToEnd);

		return loadedToEnd;
	}

}
