/*
 * Lists a user's favorite topics in a swipe-refresh list with load-more. A RefreshListHolder
 * drives paging: refresh and loadOlder on it call back onRefresh, which sends a list request whose
 * reply reaches onResponse, where pages are merged into the holder and pushed to the adapter.
 * Removal goes from confirmDelete through DeleteConfirmListener into the same onResponse.
 * setUserId must be called before initData, because the user id picks the holder and tells the
 * adapter whether the list is the current user's.
 */
package net.bravilix.witness.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import com.fenlevo.utils.FileLogger;
import com.fenlevo.utils.annotation.BindView;
import com.fenlevo.utils.annotation.LayoutRes;

import net.bravilix.witness.R;
import net.bravilix.witness.data.RefreshListHolder;
import net.bravilix.witness.data.RefreshListener;
import net.bravilix.witness.data.ResponseHandler;
import net.bravilix.witness.data.SessionHandler;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.data.message.NetworkTask;
import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.Response;
import net.bravilix.witness.protocol.bean.TopicFavAddRequest;
import net.bravilix.witness.protocol.bean.TopicFavListRequest;
import net.bravilix.witness.protocol.bean.TopicFavListResponse;
import net.bravilix.witness.protocol.json_obj.TopicLite1;
import net.bravilix.witness.ui.adapter.TopicItemListener;
import net.bravilix.witness.ui.adapter.TopicListAdapter;
import net.bravilix.witness.ui.base.BaseFragment;
import net.bravilix.witness.ui.dialogs.AlertDialogBuilder;
import net.bravilix.witness.ui.views.swiprefresh.OnLoadMoreListener;
import net.bravilix.witness.ui.views.swiprefresh.SwipeRefreshListView;
import net.bravilix.witness.util.LoadingActivity;
import net.bravilix.witness.util.MessageActivity;

@LayoutRes(layoutId = R.layout.activity_my_collection)
public class MyCollectionActivity extends BaseFragment implements AdapterView.OnItemClickListener, ResponseHandler, RefreshListener, TopicItemListener {

	@BindView(viewId = R.id.ptr_list)
	SwipeRefreshListView refreshList;

	TopicListAdapter adapter;
	RefreshListHolder<TopicLite1> topics;
	/**
	 * Stays 0 until setUserId is called; it is compared with the uid held by AppState to choose
	 * the data source.
	 */
	long userId;

	Handler handler = new Handler();

	@Override
	protected void initViews() {
	}

	@Override
	protected void initData() {
		FileLogger.logDebug("FavoritesActivity", "initData:" + userId);
		// The holder is built only once, so a repeated initData keeps loaded items. For the
		// AppState uid it is the shared favorites holder from storage; for anyone else it is a
		// fresh one flagged as having more pages so the first load can run.
		if (topics == null) {
			if (userId == AppState.getInstance().getUid()) {
				topics = AppState.getInstance().getStorage().getFavoriteTopics();
			} else {
				topics = new RefreshListHolder<TopicLite1>();
				topics.setHasMore(true);
			}
		}
		boolean isSelf = userId == AppState.getInstance().getUid();
		// The adapter starts empty; items are pushed in by the posted check below or by
		// onResponse.
		adapter = new TopicListAdapter(getActivity(), new ArrayList<TopicLite1>(), isSelf, this);
		refreshList.setAdapter(adapter);
		refreshList.setOnItemClickListener(this);
		// Makes this fragment the target of the holder's onRefresh callbacks; onDestroy removes it
		// again.
		topics.setListener(this);
		topics.hasOlder();

		refreshList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				topics.refresh();
			}

		});
		refreshList.setOnLoadMoreListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				topics.loadOlder();
			}
		});
		refreshList.setLoadMoreOn(topics.hasOlder());
		// Posted so it runs after the list view is attached. An empty holder shows the empty
		// state, a holder still loading shows the loading state and starts a refresh, and
		// otherwise the cached items are shown at once.
		refreshList.post(new Runnable() {

			@Override
			public void run() {
				if (topics.isEmpty()) {
					showEmpty();
				} else if (topics.isLoading()) {
					showLoading();
					topics.refresh();
				} else {
					refreshList.setStatus(3);
					adapter.setTopics(topics.getItems());
				}
			}
		});
	}

	public void showLoading() {
		FileLogger.logDebug("FavoritesActivity", "uiLoading");
		refreshList.setStatus(1);
		adapter.setTopics(new ArrayList<TopicLite1>());
	}

	public void showEmpty() {
		FileLogger.logDebug("FavoritesActivity", "uiEmpty");
		refreshList.setStatus(2);
		refreshList.setEmptyMessage(0, R.string.no_saved_topic);
		adapter.setTopics(new ArrayList<TopicLite1>());
	}

	@Override
	protected void initListeners() {
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public void onRefresh(int type, long topId, long botId) {
		// type is sent as get_new, which onResponse reads back to decide which parts of the reply
		// to merge; the tid bounds are narrowed from long to int for the request.
		TopicFavListRequest request = new TopicFavListRequest();
		request.setGet_new(type);
		request.setTid_top((int) topId);
		request.setTid_bot((int) botId);
		request.setUserid(userId);
		NetworkTask task = new NetworkTask(ServerConfig.getUrlTopicFavList(), request, TopicFavListResponse.class, this);
		task.execute();
	}

	@Override
	public void confirmDelete(TopicLite1 topic) {
		// The positive button sends the delete through DeleteConfirmListener; the negative button
		// has no listener and only closes the dialog.
		AlertDialogBuilder dialog = new AlertDialogBuilder(getActivity());
		dialog.setMessage(R.string.sure_to_delete_fav);
		dialog.setNegativeButton(R.string.cancel, null);
		dialog.setPositiveButton(R.string.sure, new DeleteConfirmListener(this, topic));
		dialog.show();
	}

	@Override
	public void onResponse(int type, Object request, Object response) {
		Response res = (Response) response;
		// A reply can arrive after the fragment is detached or its activity is finishing;
		// returning here avoids touching views that are gone.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		refreshList.onRefreshComplete();
		// Only a result of 100 takes the data path; a null response or any other result goes to
		// the error branch.
		if (res != null && res.getResult() == 100) {
			if (request instanceof TopicFavListRequest) {
				TopicFavListRequest req = (TopicFavListRequest) request;
				TopicFavListResponse data = (TopicFavListResponse) response;
				// get_new 0 merges the old page, 1 the new page and 2 both, each with its own next
				// tid; a request with get_new 2 calls putItems twice, with direction 0 and then 1.
				if (req.getGet_new() == 0 || req.getGet_new() == 2) {
					topics.putItems(data.getOld().getTopics(), 0, data.getOld().getTid_next());

				}

				if (req.getGet_new() == 1 || req.getGet_new() == 2) {
					topics.putItems(data.getNew_list().getTopics(), 1, data.getNew_list().getTid_next());
				}

				if (topics.isEmpty()) {
					showEmpty();
				} else {
					refreshList.setStatus(3);
					adapter.setTopics(topics.getItems());
					// Load-more stays on only while the holder reports older items.
					refreshList.setLoadMoreOn(topics.hasOlder());
				}
			} else if (request instanceof TopicFavAddRequest) {
				((LoadingActivity) getActivity()).hideLoading();
				((MessageActivity) getActivity()).showToast(R.string.favorites_topic_deleted);
				// This is the request DeleteConfirmListener sent; every entry with that tid is
				// removed, so duplicates go too.
				TopicFavAddRequest req = (TopicFavAddRequest) request;
				topics.indexOfId(req.getTid());
				topics.removeAllWithId(req.getTid());
				if (topics.getItems().size() == 0) {
					showEmpty();
				} else {
					adapter.setTopics(topics.getItems());
				}
			}

		} else {
			// On failure a filled list is kept; the empty state appears only when the adapter
			// shows nothing.
			if (adapter.getCount() == 0) {
				showEmpty();
			}
			SessionHandler.showError(getActivity(), type, res == null ? 100 : res.getResult());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the holder, which for the current user lives on in storage, from calling back into
		// this destroyed fragment.
		if (topics != null) {
			topics.setListener(null);
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Intent i = new Intent(getActivity(), ViewTopicActivity.class);
		// A null item opens nothing; otherwise the topic id travels as the tid extra.
		TopicLite1 topic = (TopicLite1) adapter.getItem(position);
		if (topic != null) {
			i.putExtra("tid", topic.getTid());
			startActivity(i);
		}
	}

	/**
	 * MyTieziPagerAdapter calls this right after creating the fragment, before initData can run.
	 */
	public void setUserId(long id) {
		userId = id;
	}
}
