/*
 * Pages through the topics of one activity. setupViews connects the adapter and the refresh and
 * load-more gestures to a RefreshListHolder. onRefresh turns a page request into an
 * ActivityTopicListRequest sent through a NetworkTask, and onResponse merges the returned page
 * into the holder and redraws the list. A load runs only after activityId is non-zero: either it
 * is set before setupViews, or setActivityId is called later. Only the newest task is kept, and
 * starting a new one cancels the old one.
 */
package net.bravilix.witness.ui.discussion;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import net.bravilix.witness.R;
import net.bravilix.witness.data.RefreshListHolder;
import net.bravilix.witness.data.RefreshListener;
import net.bravilix.witness.data.ResponseHandler;
import net.bravilix.witness.data.SessionHandler;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.data.message.NetworkTask;
import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.ActivityTopicListRequest;
import net.bravilix.witness.protocol.bean.ActivityTopicListResponse;
import net.bravilix.witness.protocol.bean.Response;
import net.bravilix.witness.protocol.json_obj.Activity;
import net.bravilix.witness.protocol.json_obj.Topic_Activity;
import net.bravilix.witness.ui.base.BaseFragment;
import net.bravilix.witness.ui.adapter.TopicListAdapter2;
import net.bravilix.witness.ui.views.swiprefresh.OnLoadMoreListener;
import net.bravilix.witness.ui.views.swiprefresh.SwipeRefreshListView;

import com.fenlevo.utils.FileLogger;
import com.fenlevo.utils.annotation.BindView;
import com.fenlevo.utils.annotation.LayoutRes;

@LayoutRes(layoutId = R.layout.fragment_activity_topic_list)
public class ActivityTopicFragment extends BaseFragment implements ResponseHandler, RefreshListener{
	@BindView(viewId = R.id.ptr_list) SwipeRefreshListView listView;
	public TopicListAdapter2 adapter;
	/**
	 * Holds only the latest task; onRefresh cancels it before replacing it.
	 */
	NetworkTask request = null;
	/**
	 * This fragment is set as the holder's RefreshListener in setupViews and removed again in
	 * onDestroy.
	 */
	RefreshListHolder<Topic_Activity> pages = new RefreshListHolder<Topic_Activity>();
	
	@Override
	protected void setupViews() {
        // The first load starts here only if activityId is set before setupViews runs.
        	adapter = new TopicListAdapter2(getActivity(), null);
            listView.setAdapter(adapter);
            pages.setListener(this);

            listView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                	FileLogger.logDebug("CommentFragment", "refresh");
                    pages.refresh();
                }
            });

            listView.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                	FileLogger.logDebug("CommentFragment", "loadMore");
                    pages.loadOlder();
                }
            });
        if(activityId != 0){
            // The load is posted to the list's message queue rather than run inline, so it runs
            // after setupViews returns.
            listView.post(new Runnable() {
                @Override
                public void run() {
                	showLoading();
                    pages.refresh();
                }
            });
        }
	}
	
	@Override
    public void onClick(View v) {
    }
	
	long activityId = 0;
	
	/**
	 * Called before the views exist, this only stores the id and setupViews starts the load;
	 * called afterwards, it posts a reload.
	 */
	public void setActivityId(long activityId) {
		this.activityId = activityId;
		if(listView != null){
			listView.post(new Runnable() {
				@Override
				public void run() {
					showLoading();
					pages.refresh();
				}
			});
		}
	}
	
	public void refresh() {
		if(listView != null) {
			// The swipe spinner is switched on here by hand because this refresh is not started by
			// a gesture.
			listView.getSwipeRefreshLayout().setRefreshing(true);
			pages.refresh();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(pages != null){
			// Detaching the listener keeps later holder callbacks from reaching a destroyed
			// fragment.
			pages.setListener(null);
		}
	}

	@Override
	public void onRefresh(int opType, long paramFrom, long paramTo) {
		final ActivityTopicListRequest req = new ActivityTopicListRequest();
        req.setAid(activityId);
        req.setTid_from(paramFrom);
        // opType 1 or 2 asks for newer topics (get_new 1); any other value asks for older ones,
        // with tid_from always taken from paramFrom.
        if (opType == 1 || opType == 2) {
            req.setGet_new(1);
        } else {
            req.setGet_new(0);
        }
        
        if(request != null){
        	request.cancel();
        }
        
        // If AppState has no such activity, no request is sent and onResponse never runs for this
        // call.
        final Activity activity = AppState.getInstance().findActivity(activityId);
        if(activity == null) {
        	FileLogger.logError("CommentFragment", "activity not found:" + activityId);
        } else {
        	// An activity state of 1 sends order_by 1; any other state sends order_by 0.
        	final boolean isActivityOpened = activity.getState() == 1;
			req.setOrder_by(isActivityOpened ? 1 : 0);
        	 request = new NetworkTask(ServerConfig.getUrlActivityTopicList(), req, ActivityTopicListResponse.class, this);
        	 request.start();
        }
	}
	
	public void showFailed() {
		FileLogger.logDebug("CommentFragment", "uiFail");
        listView.setStatus(2);
        listView.showTip(0, R.string.get_activity_topic_fail);
        adapter.clearTopics();
    }

    public void showLoading() {
    	FileLogger.logDebug("CommentFragment", "uiLoading");
        listView.setStatus(1);
        adapter.clearTopics();
    }

    public void showEmpty() {
    	FileLogger.logDebug("CommentFragment", "uiEmpty");
        listView.setStatus(2);
        listView.showTip(0, R.string.activity_topic_empty);
        adapter.clearTopics();
    }

	@Override
	public void onResponse(int requestCode, Object request, Object response) {
		Response r = (Response) response;
        // The response can arrive after the host activity is gone or finishing; returning early
        // keeps the views untouched.
        android.app.Activity a = getActivity();
        if (a == null || a.isFinishing()) {
            return;
        }

        listView.onRefreshComplete();
        // Both 100 and 101 count as success here.
        if (r == null || (r.getResult() != 100 && r.getResult() != 101)) {
            // The failure tip is shown only when nothing has loaded and a load is in progress;
            // topics already shown stay visible.
            if (pages.getItems().size() == 0 && pages.isLoading()) {
                showFailed();
            }

            SessionHandler.showError(getActivity(), requestCode, r == null ? 100 : r.getResult());
        } else {
            if (request instanceof ActivityTopicListRequest) {
                ActivityTopicListRequest req = (ActivityTopicListRequest)request;
                ActivityTopicListResponse data = (ActivityTopicListResponse) response;
                // result 101 replaces the cached list
                if(r.getResult() == 101){
                	 pages.clear();
                }
                // The request's get_new flag tells putItems which side the page belongs to, and
                // tid_next from the response goes into the holder along with the page.
                if (req.getGet_new() == 0) {
                    pages.putItems(data.getTopics(), 0, data.getTid_next());
                } else {
                    pages.putItems(data.getTopics(), 1, data.getTid_next());
                }

                if (pages.isEmpty()) {
                    showEmpty();
                } else {
                    listView.setStatus(3);
                    FileLogger.logDebug("CommentFragment", "haveMore:" + pages.hasOlder());
                    // Load-more stays enabled only while the holder reports older topics.
                    listView.setLoadMoreOn(pages.hasOlder());
                    adapter.setTopics(pages.getItems());
                }
            }
        }
	}
}
