/*
 * Shows one user's replies as a paged list, with the layout and listView bound through
 * annotations. setUser must run before initData, which picks the holder and wires the adapter and
 * listeners. initData then posts InitialLoader, which decides between the empty, loading and
 * cached states. The holder calls onRefresh to request pages, and onResponse merges the pages and
 * redraws, provided the activity is still alive. onDestroy detaches the holder's listener, because
 * the signed-in user's holder is AppState's shared cache and outlives the fragment.
 */
package net.bravilix.witness.ui.discussion;

import android.app.Activity;
import android.text.TextUtils;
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
import net.bravilix.witness.protocol.bean.ReplyListUserRequest;
import net.bravilix.witness.protocol.bean.ReplyListUserResponse;
import net.bravilix.witness.protocol.bean.Response;
import net.bravilix.witness.protocol.json_obj.ReplyUser;
import net.bravilix.witness.ui.base.BaseFragment;
import net.bravilix.witness.ui.adapter.ReplyUserAdapter;
import net.bravilix.witness.ui.views.swiprefresh.OnLoadMoreListener;
import net.bravilix.witness.ui.views.swiprefresh.SwipeRefreshListView;

import android.support.v4.widget.SwipeRefreshLayout;

import com.fenlevo.utils.FileLogger;
import com.fenlevo.utils.annotation.BindView;
import com.fenlevo.utils.annotation.LayoutRes;

/**
 * 展示我的评论列表
 *
 */
@LayoutRes(layoutId = R.layout.activity_my_subjects)
public class MyReplyFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, ResponseHandler, RefreshListener {

	@BindView(viewId = R.id.ptr_list)
	SwipeRefreshListView listView;
	/**
	 * Created again on every initData call.
	 */
	ReplyUserAdapter adapter;
	/**
	 * For the signed-in user this is AppState's reply cache, shared beyond this fragment.
	 */
	RefreshListHolder<ReplyUser> replies;
	long userId;
	/**
	 * Along with avatar, only used by InitialLoader when drawing cached rows, before any response
	 * has supplied header data.
	 */
	String nickname;
	String avatar;

	@Override
	public void onRefresh(int mode, long top_id_from, long bot_id_from) {
		ReplyListUserRequest request = new ReplyListUserRequest();
		// Mode 2 is sent as 1 and other modes are sent unchanged, so 0 gives 0 and 1 gives 1.
		request.setGet_new(mode == 2 ? 1 : mode);
		FileLogger.logDebug("MyCommentFragment", String.format("startLoad:%x", top_id_from));
		// The top four bits of the id are cleared before sending (0x1000000000000005 becomes 5),
		// while findById below still uses the full id.
		request.setId_from(top_id_from & 0xfffffffffffffffL);
		// The type is taken from the cached reply with that id; when none is found, the request's
		// type is left unset.
		ReplyUser reply = replies.findById(top_id_from);
		if (reply != null) {
			request.setType(reply.getType());
		}
		request.setUserid(userId);
		NetworkTask task = new NetworkTask(ServerConfig.getUrlUserReplyList(), request,
				ReplyListUserResponse.class, this);
		task.execute();
	}

	@Override
	public void onResponse(int requestCode, Object request, Object data) {
		Response response = (Response) data;
		Activity activity = getActivity();
		// Nothing is touched once the activity is gone or finishing.
		if (activity != null && !getActivity().isFinishing()) {

			listView.stopRefreshing();
			if (response != null && response.getResult() == 100) {
				if (request instanceof ReplyListUserRequest) {
					ReplyListUserResponse listResponse = (ReplyListUserResponse) data;
					ReplyListUserRequest listRequest = (ReplyListUserRequest) request;
					// A null reply list skips the merge, but the header and the list state are
					// still updated.
					if (listResponse.getReplies() != null) {
						if (listRequest.getGet_new() == 1) {
							replies.putItems(listResponse.getReplies(), 1,
									listResponse.getNextID());
						} else {
							replies.putItems(listResponse.getReplies(), 0,
									listResponse.getNextID());
						}

					}

					// The header is refreshed only when the reply carries a nickname; the user id
					// is taken from the request rather than the response.
					if (!TextUtils.isEmpty(listResponse.getNickname())) {
						adapter.setAvatar(listResponse.getAvatar());
						adapter.setNickname(listResponse.getNickname());
						adapter.setUserId(listRequest.getUserid());
					}

					if (replies.isEmpty()) {
						showEmpty();
					} else {
						listView.setStatus(3);
						listView.setLoadMoreOn(replies.hasOlder());
						adapter.setItems(replies.getItems());
					}
				}

			} else {

				if (adapter.getDataCount() == 0) {
					showEmpty();
				}
				// A null response is reported with code 100 here.
				SessionHandler.showError(getActivity(), requestCode, response == null ? 100
						: response.getResult());
			}

		}

	}

	public void setUser(long uid, String nickname, String avatar) {
		this.userId = uid;
		this.nickname = nickname;
		this.avatar = avatar;
	}

	@Override
	protected void initData() {
		// The holder is chosen once, so later initData calls keep it.
		if (replies == null) {
			if (userId == AppState.getInstance().getUid()) {
				replies = AppState.getInstance().getReplyCache();
			} else {
				replies = new RefreshListHolder<ReplyUser>();
			}
		}
		// Set again on each call so that the holder's load requests reach this fragment.
		replies.setListener(this);
		adapter = new ReplyUserAdapter(getActivity(), null);
		listView.setAdapter(adapter);
		adapter.setItemClickListener(this);
		listView.setOnRefreshListener(new PullRefreshListener(this));
		listView.setOnLoadMoreListener(new LoadMoreListener(this));
		// Posting defers the first state choice until the current message has finished.
		listView.post(new InitialLoader(this));

	}

	/**
	 * Status 1 is the loading state; it also clears the current rows.
	 */
	public void showLoading() {
		FileLogger.logDebug("MyCommentFragment", "uiLoading");
		listView.setStatus(1);
		adapter.clear();

	}

	public void showEmpty() {
		FileLogger.logDebug("MyCommentFragment", "uiEmpty");
		listView.setStatus(2);
		listView.setEmptyState(0, R.string.myreply_list_is_empty);
		adapter.clear();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// Detaching matters most for the shared reply cache, which would otherwise keep calling a
		// destroyed fragment.
		if (replies != null) {
			replies.setListener(null);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {

	}

	static class PullRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
		final MyReplyFragment frag;

		PullRefreshListener(MyReplyFragment frag) {
			this.frag = frag;
		}

		@Override
		public void onRefresh() {
			// Asks the holder to reload, which comes back through onRefresh.
			frag.replies.refresh();
		}
	}

	static class LoadMoreListener implements OnLoadMoreListener {
		final MyReplyFragment frag;

		LoadMoreListener(MyReplyFragment frag) {
			this.frag = frag;
		}

		@Override
		public void onLoadMore() {
			frag.replies.loadOlder();
		}
	}

	static class InitialLoader implements Runnable {
		final MyReplyFragment frag;

		InitialLoader(MyReplyFragment frag) {
			this.frag = frag;
		}

		@Override
		public void run() {
			// isEmpty() is false while loading, so a new holder shows loading and starts its load;
			// one that loaded nothing shows the empty state.
			if (frag.replies.isEmpty()) {
				frag.showEmpty();
			} else if (frag.replies.isLoading()) {
				frag.showLoading();
				frag.replies.refresh();
			} else {
				// For cached rows, the header comes from the values given to setUser, because no
				// response has supplied them yet.
				frag.adapter.setNickname(frag.nickname);
				frag.adapter.setUserId(frag.userId);
				frag.adapter.setAvatar(frag.avatar);
				frag.listView.setLoadMoreOn(frag.replies.hasOlder());
				frag.adapter.setItems(frag.replies.getItems());
			}
		}
	}

}
