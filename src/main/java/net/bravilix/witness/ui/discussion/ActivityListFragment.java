/*
 * Shows the list of activities, taken either from the server or from the AppState cache.
 * onCreateView calls initContent, which shows the loading state and sends an ActivityListRequest
 * through NetworkRequest. onResponse stores the returned list, passing it through filterActivities
 * unless isHidden is true for the current uid, and then shows either the empty tip or the rows.
 * onResume compares the cached list with the one on screen, but only while no request is pending.
 * The pendingRequest field is what links these two paths. Tapping a row opens ActivityActivity
 * with that row's aid.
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

import net.bravilix.witness.R;
import net.bravilix.witness.data.ResponseHandler;
import net.bravilix.witness.data.SessionHandler;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.data.message.NetworkRequest;
import net.bravilix.witness.geo.LabeledPoint;
import net.bravilix.witness.map.Bounds;
import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.ActivityListRequest;
import net.bravilix.witness.protocol.bean.ActivityListResponse;
import net.bravilix.witness.protocol.bean.Response;
import net.bravilix.witness.protocol.json_obj.Activity;
import net.bravilix.witness.ui.base.BaseFragment2;
import net.bravilix.witness.ui.activity.ActivityActivity;
import net.bravilix.witness.ui.adapter.ActivityListAdapter;
import net.bravilix.witness.ui.views.swiprefresh.SwipeRefreshListView;

import com.fenlevo.utils.FileLogger;

import org.simple.eventbus.EventBus;

public class ActivityListFragment extends BaseFragment2 implements
		View.OnClickListener, AdapterView.OnItemClickListener, ResponseHandler {

	ActivityListAdapter adapter;
	SwipeRefreshListView listView;
	List<Activity> activities = new ArrayList<Activity>();

	// Activities carrying any of the "exclude" attribute bits are kept only when the current location lies inside their bounds.
	public static List<Activity> filterActivities(List<Activity> items,
			int exclude) {
		// The location is read once, so every item is tested against the same point; with no
		// location, every flagged item is dropped.
		final LabeledPoint loc = AppState.getInstance().location;
		List<Activity> kept = new ArrayList<Activity>();
		// A null or empty input gives a new empty list, never null.
		if (items != null && items.size() != 0) {
			for (Activity act : items) {
				if ((act.getAttr() & exclude) != 0) {
					if(loc != null){						
						// Coordinates are stored as degrees times one million, so lon1E6 =
						// 116397000 becomes 116.397.
						final Bounds bound = new Bounds(act.getLon1E6() / 1E6, act.getLat1E6() / 1E6, act.getLon2E6() / 1E6, act.getLat2E6() / 1E6);
						if(bound.containsPoint(loc)) {
							kept.add(act);
						}
					}
				} else {
					kept.add(act);
				}
			}
			// Logs the in and out counts, e.g. 10 items with 3 dropped logs "filter10>7".
			FileLogger
					.logDebug("ActivityFragment",
							String.format("filter%d>%d", items.size(),
									kept.size()));
		} else {
			FileLogger.logDebug("ActivityFragment", "filter 0->0");
		}

		return kept;
	}
	
	NetworkRequest pendingRequest = null;
	/**
	 * pendingRequest stays non-null until onResponse clears it, and onResume skips its cache check
	 * while it is set. A pull-to-refresh overwrites it with a new request.
	 */
	final void loadActivities() {
		ActivityListRequest req = new ActivityListRequest();
		pendingRequest = new NetworkRequest(ServerConfig.getUrlActivityList(), req, ActivityListResponse.class, this);
		pendingRequest.execute();
	}
	
	/**
	 * Called only when no activities are held yet, so a failed refresh does not wipe rows already
	 * shown.
	 */
	private void showLoadFailed() {
		FileLogger.logDebug("ActivityFragment", "uiFail");
		listView.setStatus(2);
		listView.showFailTip(R.drawable.empty_act, R.string.load_activity_list_fail);
		adapter.clearActivities();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// rootView is reused when the view is recreated. It must be removed from its old parent, if
		// it still has one, because an Android view can have only one parent.
		if (rootView == null) {
			rootView = inflater
					.inflate(R.layout.fragment_activitys_list, container,
							false);
		} else if (rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}

		// The list view is looked up again on every view creation, and initContent then builds a
		// new adapter and starts a new load.
		listView = (SwipeRefreshListView) rootView.findViewById(R.id.ptr_list);

		initContent();
		return rootView;
	}

	@Override
	protected void initContent() {
		super.initContent();
		// The adapter starts with no data; rows appear only once onResponse or onResume calls
		// setActivities.
		adapter = new ActivityListAdapter(getActivity(), null);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadActivities();
			}
		});
		showLoading();
		loadActivities();
		// Load-more stays off because the request carries no paging parameters.
		listView.setLoadMoreOn(false);
	}

	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void onResponse(int requestCode, Object request, Object response) {
		Response r = (Response)response;
		// Cleared first so that the next onResume compares the shown list against the cache again.
		this.pendingRequest = null;
		FileLogger.logDebug("ActivityFragment", "onData");
		listView.onRefreshComplete();
		// A missing response or any result other than 100 counts as failure; rows already on
		// screen are kept and only the error is reported.
		if (r == null || r.getResult() != 100) {
			if (activities.size() == 0) {
				showLoadFailed();
			}

			SessionHandler.showError(getActivity(), requestCode, r == null ? 100 : r.getResult());
		} else {
			ActivityListResponse data = (ActivityListResponse) response;
			// Users for whom isHidden is true get the full list; everyone else gets it filtered
			// with mask 32.
			if(AppState.getInstance().isHidden((int)AppState.getInstance().getUid())) {
				activities = data.getActivities();
			} else {
				activities = filterActivities(data.getActivities(), 32);
			}
			
			// Posted on every successful response, even when the resulting list is empty.
			EventBus.getDefault().post("activity_list_got");
			
			if(activities.size() == 0){
				showEmpty();
			} else {
				listView.setStatus(3);
				adapter.setActivities(activities);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// Skipped while a request is in flight, so the cache cannot overwrite a list that is still
		// loading.
		if(pendingRequest == null) {
			List<Activity> cachedActivities;
			if(AppState.getInstance().isHidden((int)AppState.getInstance().getUid())) {
				cachedActivities = AppState.getInstance().getActivities(-1);
			} else {
				cachedActivities = filterActivities(AppState.getInstance().getActivities(-1), 32);
			}
			// The lists differ if their sizes differ or any position has another aid. For example,
			// aids [5,7] against [5,8] differ at index 1, while the same aids in the same order
			// leave the view untouched.
			boolean isDiff = false;
			if(cachedActivities.size() == activities.size()) {
				for(int i = 0; i < cachedActivities.size(); ++i) {
					if(cachedActivities.get(i).getAid() != activities.get(i).getAid()) {
						isDiff = true;
						break;
					}
				}
			} else {
				isDiff = true;
			}
			
			if(isDiff) {
				// An empty cache shows the empty tip but keeps the old activities list, so the
				// next resume finds a difference again.
				if(cachedActivities.size() == 0){
					showEmpty();
				} else {
					activities = cachedActivities;
					listView.setStatus(3);
					adapter.setActivities(activities);
				}
			}
		}
	}
	
	public void showLoading() {
		listView.setStatus(1);
	}

	public void showEmpty() {
		FileLogger.logDebug("ActivityFragment", "uiEmpty");
		listView.setStatus(2);
		listView.showTip(R.drawable.empty_act,
				R.string.empty_activity);
		adapter.clearActivities();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A null row leaves the tap without effect.
		Activity activity = adapter.getActivityAt(position);
		if(activity != null){
			Intent intent = new Intent(getActivity(), ActivityActivity.class);
			intent.putExtra("aid", activity.getAid());
			startActivity(intent);
		}
	}
}
