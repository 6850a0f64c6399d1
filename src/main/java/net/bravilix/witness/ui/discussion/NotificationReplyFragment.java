/*
 * Shows the reply-notification list from a cache shared through AppState, in the same way as the
 * like list. initData registers the fragment as the cache's RefreshListener and binds
 * pull-to-refresh and load-more to the cache. onRefresh sends one NetworkTask per request, and
 * onResponse merges the reply page into the cache and updates the list status and adapter.
 * onDestroy unregisters the fragment because the cache outlives it.
 */
package net.bravilix.witness.ui.discussion;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import net.bravilix.witness.R;
import net.bravilix.witness.data.RefreshListHolder;
import net.bravilix.witness.data.RefreshListener;
import net.bravilix.witness.data.ResponseHandler;
import net.bravilix.witness.data.SessionHandler;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.data.message.NetworkTask;
import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.Notify_ReplyListRequest;
import net.bravilix.witness.protocol.bean.Notify_ReplyListResponse;
import net.bravilix.witness.protocol.bean.Response;
import net.bravilix.witness.protocol.json_obj.Notify_Reply;
import net.bravilix.witness.ui.base.BaseFragment;
import net.bravilix.witness.ui.adapter.NotifyReplyAdapter;
import net.bravilix.witness.ui.views.swiprefresh.OnLoadMoreListener;
import net.bravilix.witness.ui.views.swiprefresh.SwipeRefreshListView;

import android.support.v4.widget.SwipeRefreshLayout;

import com.fenlevo.utils.FileLogger;
import com.fenlevo.utils.annotation.BindView;
import com.fenlevo.utils.annotation.LayoutRes;

@LayoutRes(layoutId = R.layout.fragment_notification_reply)
public class NotificationReplyFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, ResponseHandler, RefreshListener {

	@BindView(viewId = R.id.ptr_list)
	SwipeRefreshListView listView;
	NotifyReplyAdapter adapter;
	Handler handler = new Handler();

	RefreshListHolder<Notify_Reply> replyData;

	/**
	 * Holds the only reply-list request kept here; a new onRefresh cancels it first.
	 */
	NetworkTask replyTask;

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Without this, the shared cache would keep calling a destroyed fragment.
		if (replyData != null)
			replyData.setListener(null);
	}

	@Override
	public void onRefresh(int type, long targetId, long flag) {
		Notify_ReplyListRequest request = new Notify_ReplyListRequest();
		// The mask clears the top four bits of targetId, so the request carries only its low 60
		// bits.
		request.setId_from(targetId & 0xfffffffffffffffL);
		// Types 1 and 2 both become get_new 1 and type 0 stays 0; onResponse branches on that
		// value.
		request.setGet_new(type != 2 ? type : 1);
		Notify_Reply target = replyData.findById(targetId);
		if (target != null) {
			// Only the target's type is forwarded; a target missing from the cache leaves it
			// unset.
			request.setType(target.getType());
		}
		if (replyTask != null)
			replyTask.cancel();
		replyTask = new NetworkTask(ServerConfig.getUrlNotifyReply(), request,
				Notify_ReplyListResponse.class, this);
		replyTask.setDelay(600L);
		replyTask.start();
	}

	@Override
	public void onResponse(int tag, Object request, Object response) {

		Response resp = (Response) response;
		// Late responses after the activity has finished are dropped before any view is touched.
		if (getActivity() == null || getActivity().isFinishing())
			return;

		// 停止刷新
		listView.stopRefreshing();

		if (resp != null && resp.getResult() == 100) {
			// 更新页面
			if (request instanceof Notify_ReplyListRequest) {
				Notify_ReplyListRequest replyRequest = (Notify_ReplyListRequest) request;
				Notify_ReplyListResponse replyResponse = (Notify_ReplyListResponse) response;
				// A nonzero get_new merges the page with direction 1, and 0 merges it with
				// direction 0; both pass the server's next id.
				if (replyRequest.getGet_new() != 0) {
					replyData.putItems(replyResponse.getReplies(), 1,
							replyResponse.getNextID());
				} else {
					replyData.putItems(replyResponse.getReplies(), 0,
							replyResponse.getNextID());
				}

				if (replyData.isEmpty()) {
					showEmpty();
				} else {
					// Status 3 marks a list with rows, and load-more follows whether the cache has
					// older items.
					listView.setStatus(3);
					listView.setLoadMoreOn(replyData.hasOlder());

					adapter.setItems(replyData.getItems());
				}
			}
		} else {
			// Failure keeps any rows already shown and falls back to the empty view only when the
			// adapter holds none.
			if (adapter.getDataCount() == 0) {
				showEmpty();
			}
			SessionHandler.showError(getActivity(), tag,
					resp == null ? 100 : resp.getResult());
		}

	}

	@Override
	protected void initData() {

		replyData = AppState.getInstance().getReplyNotifyCache();
		replyData.setListener(this);

		adapter = new NotifyReplyAdapter(getActivity(), replyData.getItems());
		listView.setAdapter(adapter);
		replyData.hasOlder();

		listView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				replyData.refresh();
			}
		});

		listView.setOnLoadMoreListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				replyData.loadOlder();
			}

		});
		listView.setLoadMoreOn(replyData.hasOlder());

		// Unlike the like list, this first load runs directly inside initData rather than being
		// posted. Every branch calls refresh(); only a filled, idle cache shows its items before
		// the new data arrives.
		if (!hidden) {

			if (replyData.isEmpty()) {
				showLoading();
				replyData.refresh();
			} else if (replyData.isLoading()) {
				showLoading();
				replyData.refresh();
			} else {
				listView.setStatus(3);
				adapter.setItems(replyData.getItems());
				listView.setLoadMoreOn(replyData.hasOlder());

				replyData.refresh();
			}

		}

	}

	public void showLoading() {
		FileLogger.logDebug("Notification_Reply", "uiLoading");
		listView.setStatus(1);
		adapter.refresh();
	}

	public void showEmpty() {
		FileLogger.logDebug("Notification_Reply", "uiEmpty");
		listView.setStatus(2);
		listView.showEmptyHint(0, R.string.notify_reply_list_is_empty);
		adapter.refresh();
	}

	/**
	 * Retries every 10 until the list view exists, then refreshes the cache and shows the spinner
	 * only if rows are already displayed.
	 */
	public void scrollToTopWhenReady() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				if (listView != null) {
					replyData.refresh();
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Notify_Reply reply = adapter.getReplyAt(position);
		if (reply == null)
			return;
	}

}
