/*
 * Pages through the replies of one topic, following the same holder, NetworkTask and response
 * pattern as the activity topic list. It also appends replies published locally. setupViews does
 * its work only when topicId is already non-zero, and replyListener has to be set before that,
 * because it is handed to the adapter. Only result 100 counts as success, and each reply page is
 * passed through fillFloor before it is stored.
 */
package net.bravilix.witness.ui.discussion;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import net.bravilix.witness.R;
import net.bravilix.witness.data.RefreshListHolder;
import net.bravilix.witness.data.RefreshListener;
import net.bravilix.witness.data.ResponseHandler;
import net.bravilix.witness.data.SessionHandler;
import net.bravilix.witness.data.message.NetworkTask;
import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.PublishReplyResponse;
import net.bravilix.witness.protocol.bean.ReplyListRequest;
import net.bravilix.witness.protocol.bean.ReplyListResponse;
import net.bravilix.witness.protocol.bean.Response;
import net.bravilix.witness.protocol.json_obj.Reply;
import net.bravilix.witness.protocol.json_obj.ReplySub;
import net.bravilix.witness.ui.base.BaseFragment;
import net.bravilix.witness.ui.adapter.CommentAdapter;
import net.bravilix.witness.ui.adapter.ReplyClickListener;
import net.bravilix.witness.ui.views.swiprefresh.OnLoadMoreListener;
import net.bravilix.witness.ui.views.swiprefresh.SwipeRefreshListView;

import com.fenlevo.utils.FileLogger;
import com.fenlevo.utils.annotation.BindView;
import com.fenlevo.utils.annotation.LayoutRes;

@LayoutRes(layoutId = R.layout.fragment_reply)
public class ReplyListFragment extends BaseFragment implements ResponseHandler, RefreshListener  {
	@BindView(viewId = R.id.ptr_list) SwipeRefreshListView listView;

	public CommentAdapter adapter;
	ReplyClickListener replyListener;
	NetworkTask request = null;
	RefreshListHolder<Reply> pages = new RefreshListHolder<Reply>();
	
	@Override
	protected void setupViews() {
		// The adapter, the listeners and the first load are all set up here only if setTopicId ran
		// first.
		if(topicId != 0){
			adapter = new CommentAdapter(getActivity(), null, replyListener, false);
			adapter.setListView(listView);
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
	
	@Override
	public void onRefresh(int opType, long paramFrom, long paramTo) {
		final ReplyListRequest req = new ReplyListRequest();
		req.setTid(topicId);
		// Newer loads start from paramFrom and older loads from paramTo; e.g. onRefresh(3, 50, 20)
		// sends get_new 0 and rid_from 20.
		if (opType == 1 || opType == 2) {
			req.setGet_new(1);
			req.setRid_from(paramFrom);
		} else {
			req.setGet_new(0);
			req.setRid_from(paramTo);
		}

		// Only one reply request is live at a time; a newer page request cancels the older one.
		if (request != null) {
			request.cancel();
		}

		request = new NetworkTask(ServerConfig.getUrlReplyList(),
				req, ReplyListResponse.class, this);
		request.start();
	}

	long topicId = 0;

	public void setTopicId(long tid) {
		topicId = tid;
		if (listView != null) {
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
	public void onResponse(int requestCode, Object request, Object response) {
		Response r = (Response) response;
		Activity a = getActivity();
		// Returning early keeps a late response from touching views after the host activity is
		// gone or finishing.
		if (a == null || a.isFinishing()) {
			return;
		}

		listView.onRefreshComplete();
		if (r == null || r.getResult() != 100) {
			// The failure tip replaces the list only when nothing has loaded yet and a load is
			// running; loaded replies stay on screen.
			if(pages.getItems().size() == 0 && pages.isLoading()){
				showFailed();
			}

			SessionHandler.showError(getActivity(), requestCode, r == null ? 100 : r.getResult());
		} else {
			if (request instanceof ReplyListRequest) {
				ReplyListRequest req = (ReplyListRequest) request;
				ReplyListResponse data = (ReplyListResponse) response;
				// fillFloor works on the response before its replies are stored in pages.
				data.fillFloor();
				if (req.getGet_new() == 0) {
					pages.putItems(data.getReplies(), 0,
							data.getRid_next());
				} else {
					pages.putItems(data.getReplies(), 1,
							data.getRid_next());
				}

				if (pages.isEmpty()) {
					showEmpty();
				} else {
					listView.setStatus(3);
					// The adapter is given the current topicId each time rows are drawn.
					adapter.setTopicId(topicId);
					FileLogger.logDebug("CommentFragment", "haveMore:" + pages.hasOlder());
					listView.setLoadMoreOn(pages.hasOlder());
					adapter.setReplies(pages.getItems());
				}
			}
		}
	}
	
	public void onReplyPublished(String replyContent,
			PublishReplyResponse publishResponse, Reply reply,
			ReplySub replySub, boolean setNewest) {
		// Forces the list state, so a list that was showing the empty tip now displays the new
		// reply.
		listView.setStatus(3);
		listView.setLoadMoreOn(pages.hasOlder());
		// The reply goes straight into the adapter; pages is not updated here, so the holder only
		// sees it after the next load.
		adapter.appendReply(replyContent, publishResponse, reply, replySub, setNewest);
	}
	
	public void setReplyListener(ReplyClickListener replyListener) {
		this.replyListener = replyListener;
	}
	

	public void showLoading() {
		FileLogger.logDebug("CommentFragment", "uiLoading");
		listView.setStatus(1);
		adapter.clearReplies();
	}

	public void showEmpty() {
		FileLogger.logDebug("CommentFragment", "uiEmpty");
		listView.setStatus(2);
		listView.showTip(0, R.string.reply_list_is_empty);
		adapter.clearReplies();
	}

	public void showFailed() {
		FileLogger.logDebug("CommentFragment", "uiFail");
		listView.setStatus(2);
		listView.showTip(0, R.string.get_comment_fail);
		adapter.clearReplies();
	}


}
