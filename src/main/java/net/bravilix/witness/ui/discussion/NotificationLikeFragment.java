/*
 * Shows the like-notification list, which is held in a cache shared through AppState. initData
 * makes this fragment the cache's RefreshListener and wires pull-to-refresh to refresh() and
 * load-more to loadOlder(). onRefresh turns each such request into one NetworkTask, and onResponse
 * merges the result into the cache and redraws the list from it. The cache outlives the fragment,
 * so onDestroy detaches the listener.
 */
package net.bravilix.witness.ui.discussion;

import android.os.Handler;
import android.view.View;

import net.bravilix.witness.R;
import net.bravilix.witness.data.RefreshListHolder;
import net.bravilix.witness.data.RefreshListener;
import net.bravilix.witness.data.ResponseHandler;
import net.bravilix.witness.data.SessionHandler;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.data.message.NetworkTask;
import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.Notify_LikeListRequest;
import net.bravilix.witness.protocol.bean.Notify_LikeListResponse;
import net.bravilix.witness.protocol.bean.Response;
import net.bravilix.witness.protocol.json_obj.Notify_Like;
import net.bravilix.witness.ui.base.BaseFragment;
import net.bravilix.witness.ui.adapter.NotifyLikeAdapter;
import net.bravilix.witness.ui.views.swiprefresh.OnLoadMoreListener;
import net.bravilix.witness.ui.views.swiprefresh.SwipeRefreshListView;

import android.support.v4.widget.SwipeRefreshLayout;

import com.fenlevo.utils.FileLogger;
import com.fenlevo.utils.annotation.BindView;
import com.fenlevo.utils.annotation.LayoutRes;

import zrc.widget.ZrcListView;
import zrc.widget.ZrcAbsListView;

@LayoutRes(layoutId = R.layout.fragment_notification_praise)
public class NotificationLikeFragment extends BaseFragment implements
		View.OnClickListener, ResponseHandler, RefreshListener,
		ZrcAbsListView.OnItemClickListener {

	@BindView(viewId = R.id.ptr_list)
	SwipeRefreshListView listView;
	NotifyLikeAdapter adapter;
	RefreshListHolder<Notify_Like> likeData;
	Handler handler = new Handler();

	/**
	 * Holds the only like-list request this fragment keeps; each onRefresh cancels the previous
	 * one before replacing it.
	 */
	NetworkTask likeTask;

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The cache lives in the AppState singleton, so clearing the listener stops it calling
		// back into a destroyed fragment.
		if (likeData != null)
			likeData.setListener(null);
	}

	@Override
	public void onRefresh(int type, long targetId, long flag) {
		Notify_LikeListRequest request = new Notify_LikeListRequest();
		// The mask keeps the low 60 bits of targetId and clears its top four bits before the value
		// is sent as the starting id.
		request.setId_from(targetId & 0xfffffffffffffffL);
		// Type 2 is sent as 1, and any other type is sent unchanged. For example, type 0 gives
		// get_new 0 and type 2 gives get_new 1, and onResponse reads that value back.
		request.setGet_new(type != 2 ? type : 1);
		// Type and user id are copied only when the target is found in the cache; otherwise they
		// stay unset.
		Notify_Like target = likeData.findById(targetId);
		if (target != null) {
			request.setType(target.getType());
			request.setUserid(target.getUserid());
		}
		if (likeTask != null)
			likeTask.cancel();
		likeTask = new NetworkTask(ServerConfig.getUrlNotifyLike(), request,
				Notify_LikeListResponse.class, this);
		likeTask.setDelay(600L);
		likeTask.start();
	}

	@Override
	public void onResponse(int tag, Object request, Object response) {

		Response resp = (Response) response;
		// A response can arrive after the activity has gone, so the views are then left untouched.
		if (getActivity() == null || getActivity().isFinishing())
			return;

		// 停止刷新
		listView.stopRefreshing();

		if (resp != null && resp.getResult() == 100) {
			// 更新页面
			if (request instanceof Notify_LikeListRequest) {
				Notify_LikeListRequest likeRequest = (Notify_LikeListRequest) request;
				Notify_LikeListResponse likeResponse = (Notify_LikeListResponse) response;
				// Any nonzero get_new is merged with direction 1 and get_new 0 with direction 0,
				// together with the server's next id.
				if (likeRequest.getGet_new() != 0) {
					likeData.putItems(likeResponse.getLikes(), 1,
							likeResponse.getNextID());
				} else {
					likeData.putItems(likeResponse.getLikes(), 0,
							likeResponse.getNextID());
				}

				if (likeData.isEmpty()) {
					showEmpty();
				} else {
					// Status 3 is the one used whenever rows are shown, and load-more stays on
					// only while the cache reports older items.
					listView.setStatus(3);
					listView.setLoadMoreOn(likeData.hasOlder());
					adapter.setItems(likeData.getItems());
				}
			}
		} else {
			// The empty view replaces the list only when no rows are shown, so rows already on
			// screen stay visible under the error.
			if (adapter.getDataCount() == 0) {
				showEmpty();
			}
			SessionHandler.showError(getActivity(), tag,
					resp == null ? 100 : resp.getResult());
		}

	}

	@Override
	protected void initData() {

		likeData = AppState.getInstance().getLikeNotifyCache();
		likeData.setListener(this);

		adapter = new NotifyLikeAdapter(getActivity(), likeData.getItems());
		listView.setAdapter(adapter);
		likeData.hasOlder();

		listView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				likeData.refresh();
			}

		});

		listView.setOnLoadMoreListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				likeData.loadOlder();
			}

		});

		listView.setLoadMoreOn(likeData.hasOlder());

		// The first load is posted to the list view, so it runs on a later pass of the main loop
		// instead of inside initData.
		if (!hidden) {
			listView.post(new Runnable() {
				@Override
				public void run() {

					// Every branch ends in refresh(). An empty or still-loading cache shows the
					// loading state first, while a filled cache shows its items at once and
					// refreshes behind them.
					if (likeData.isEmpty()) {
						showLoading();
						likeData.refresh();
					} else if (likeData.isLoading()) {
						showLoading();
						likeData.refresh();
					} else {
						adapter.setItems(likeData.getItems());
						listView.setStatus(3);
						listView.setLoadMoreOn(likeData.hasOlder());

						likeData.refresh();
					}

				}
			});

		}

	}

	public void showLoading() {
		FileLogger.logDebug("Notification_Like", "uiLoading");
		listView.setStatus(1);
		adapter.refresh();
	}

	public void showEmpty() {
		FileLogger.logDebug("Notification_Like", "uiEmpty");
		listView.setStatus(2);
		listView.showEmptyHint(0, R.string.like_list_is_empty);
		adapter.refresh();
	}

	/**
	 * Polls every 10 until listView is bound and then refreshes the cache. The swipe spinner is
	 * turned on only when the adapter already has rows.
	 */
	public void scrollToTopWhenReady() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				if (listView != null) {
					likeData.refresh();
					if (adapter != null && adapter.getDataCount() > 0) {
						listView.getSwipeRefreshLayout().setRefreshing(true);
					}
				} else {
					handler.postDelayed(this, 10);
				}

			}
		}, 10);
	}

	@Override
	public void onItemClick(ZrcListView parent, View view, int position,
			long id) {

	}

}
