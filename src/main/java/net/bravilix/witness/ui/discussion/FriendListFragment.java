/*
 * Shows one kind of user relation list for a given uid, with the relation kind set through setType
 * and compared against the black list, following and follower types. Rows live in a
 * RefreshListHolder of Friend. For the signed-in user that holder and the id list come from
 * FriendManager's per-type cache; for anyone else they are created fresh. The holder calls back
 * onRefresh to fetch pages, and onResponse passes successful replies to handleFriendList, which
 * merges them and redraws. setType, setUid and setLoadOnCreate must run before onCreateView,
 * because that method builds the adapter from type and loadOnCreate and then calls initData. Rows
 * are deleted through RemoveFriendListener, which sends a change request and redraws from the
 * holder.
 */
package net.bravilix.witness.ui.discussion;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.bravilix.witness.R;
import net.bravilix.witness.data.RefreshListHolder;
import net.bravilix.witness.data.RefreshListener;
import net.bravilix.witness.data.ResponseHandler;
import net.bravilix.witness.data.SessionHandler;
import net.bravilix.witness.data.db.bean.Friend;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.data.manager.FriendManager;
import net.bravilix.witness.data.message.NetworkTask;
import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.ChangeFriendListRequest;
import net.bravilix.witness.protocol.bean.ChangeFriendListResponse;
import net.bravilix.witness.protocol.bean.GetFriendListRequest;
import net.bravilix.witness.protocol.bean.GetFriendListResponse;
import net.bravilix.witness.protocol.bean.Response;
import net.bravilix.witness.ui.base.BaseFragment;
import net.bravilix.witness.ui.adapter.FriendAdapter;
import net.bravilix.witness.ui.adapter.OnRemoveFriendListener;
import net.bravilix.witness.ui.views.swiprefresh.OnLoadMoreListener;
import net.bravilix.witness.ui.views.swiprefresh.SwipeRefreshListView;
import net.bravilix.witness.util.LoadingActivity;

import android.support.v4.widget.SwipeRefreshLayout;

import com.fenlevo.utils.FileLogger;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 展示好友列表
 *
 */
public class FriendListFragment extends BaseFragment implements View.OnClickListener, ResponseHandler,
        RefreshListener {

    /**
     * Rebuilt on every onCreateView, so any reference held elsewhere goes stale when the view is
     * recreated.
     */
    protected FriendAdapter adapter;
    protected long uid;
    /**
     * Created once in initData; for the signed-in user it is FriendManager's shared cache, so
     * changes made through FriendManager appear here too.
     */
    RefreshListHolder<Friend> friends;
    /**
     * Relation kind sent in every request and used to pick the empty-state text; it is distinct
     * from the refresh mode that onRefresh receives.
     */
    int type;
    /**
     * When true, onCreateView passes it to the adapter and also installs the delete listener.
     */
    boolean loadOnCreate = false;
    protected SwipeRefreshListView listView;

    /**
     * Set in initData from FriendManager for the signed-in user, otherwise to an empty list.
     */
    List<Long> cachedIds;

    /**
     * Registers with the EventBus at construction, so onEventFriendListUpdate receives the
     * "friendlist_update" tag from then on.
     */
    public FriendListFragment() {
        EventBus.getDefault().register(this);
    }

    /**
     * Returns the value it stores.
     */
    public int setType(int type) {
        this.type = type;

        return type;
    }

    @Override
    public void onRefresh(int type, long top_uid, long uid_bot) {
        GetFriendListRequest request = new GetFriendListRequest();
        request.setType(this.type);
        request.setUid((int) uid);
        request.setGet_new((type == 1 || type == 2) ? 1
                : 0);
        request.setUid_from((int) top_uid);

        NetworkTask task = new NetworkTask(ServerConfig.getUrlFriend(), request,
                GetFriendListResponse.class, this);
        task.execute();
    }

    @Override
    public void onResponse(int requestCode, Object request, Object data) {
        // Result 100 counts as success; anything else, including a null response (shown as code
        // 0), goes to the error path.
        Response response = (Response) data;
        if (response != null && response.getResult() == 100) {
            // Successful responses of any other type are ignored without touching the UI.
            if (response instanceof GetFriendListResponse) {
                handleFriendList((GetFriendListRequest) request, (GetFriendListResponse) data);
            }

        } else {
            // Shows the empty state first, so a failed first load leaves a message instead of a
            // blank list.
            if (adapter.getDataCount() == 0) {
                showEmpty();
            }
            SessionHandler.showError(getActivity(), requestCode,
                    response == null ? 0 : response.getResult());

        }
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /**
     * A request sent with get_new set merges at the newer end (1), otherwise at the older end (0),
     * and uid_next from the reply becomes the holder's paging cursor.
     */
    public void handleFriendList(GetFriendListRequest request, GetFriendListResponse data) {
        if (request.getGet_new() != 0) {
            friends.putItems(data.getRelations(), 1,
                    data.getUid_next());

        } else {
            friends.putItems(data.getRelations(), 0,
                    data.getUid_next());

        }
        // update ui
        if (friends.isEmpty()) {
            showEmpty();
        } else {
            listView.setStatus(3);
            // Load-more stays on only while the holder reports older pages.
            listView.setLoadMoreOn(friends.hasOlder());
            adapter.setItems(friends.getItems());
        }

        // Pull-to-refresh is switched off after every successful page, as it is in initData and
        // showEmpty, so paging happens only through load-more.
        listView.getSwipeRefreshLayout().setEnabled(false);
    }

    public void setLoadOnCreate(boolean loadOnCreate) {
        this.loadOnCreate = loadOnCreate;
    }

    @Override
    public void initData() {
        FileLogger.logDebug("FriendFragment" + type, "initData uid=" + uid);
        // Runs only the first time, so the holder chosen here is kept across view recreation.
        if (friends == null) {
            if (uid == AppState.getInstance().getUid()) {
                friends = FriendManager.getInstance().getFriendCache(type);
                cachedIds = FriendManager.getInstance().getIds(type);
            } else {
                // Holders for other users expire after FriendManager's cacheTimeout, just as the
                // cached ones do.
                friends = new RefreshListHolder<Friend>(FriendManager.getInstance().cacheTimeout);
                cachedIds = new ArrayList<Long>();
            }
        }

        // The UI steps need listView, which exists only after onCreateView has assigned it.
        if (listView != null) {
            // Set on every call, so the holder's load requests reach this fragment's onRefresh.
            friends.setListener(this);

            // A dirty or expired holder is emptied, shown in the loading state (status 1), and
            // reloaded through refresh, which calls back onRefresh.
            if (friends.dirty || friends.isTimedOut()) {
                friends.clear();
                showContent();
                friends.refresh();
                // For the black list, the cached id list is also requested again from
                // FriendManager.
                if (type == Friend.Type.TYPE_BLACK_LIST.value) {
                    clearFriendCache();
                }
            } else if (friends.isEmpty()) {
                showEmpty();
            } else {
                listView.setStatus(3);
                adapter.setItems(friends.getItems());
                listView.setLoadMoreOn(friends.hasOlder());
            }

            listView.getSwipeRefreshLayout().setEnabled(false);
        }
    }

    /**
     * Needs the adapter, so it can only be called after onCreateView.
     */
    public void setDeleteListener() {
        adapter.setRemoveListener(new RemoveFriendListener(this));
    }

    public void clearFriendCache() {
        FriendManager.getInstance().requestFriendIds(type);

    }

    public void showContent() {
        listView.setStatus(1);
        adapter.clear();

    }

    public void showEmpty() {
        FileLogger.logDebug("FriendFragment" + type, "uiEmpty");
        listView.setStatus(2);
        // Any type other than black list, following or follower keeps this default text.
        int emptyText = R.string.friens_list_empty1;
        if (type == Friend.Type.TYPE_BLACK_LIST.value) {
            emptyText = R.string.black_list_is_empty;
        } else if (type == Friend.Type.TYPE_FOLLOWING.value) {
            emptyText = R.string.following_list_is_empty;
        } else if (type == Friend.Type.TYPE_FOLLOWER.value) {
            emptyText = R.string.follower_list_is_empty;
        }
        listView.setEmptyState(R.drawable.empty_topic, emptyText);
        adapter.clear();
        listView.getSwipeRefreshLayout().setEnabled(false);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls; before it is returned again it is
        // detached from its old parent. When there is no parent, the cast call throws and the
        // exception is ignored.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_friend_list, container, false);
        } else {
            try {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            } catch (Exception e) {

            }
        }
        // A new adapter is made on each call so that it picks up the current type and
        // loadOnCreate.
        adapter = new FriendAdapter(getActivity(), type, loadOnCreate);
        if (loadOnCreate) {
            setDeleteListener();
        }
        listView = (SwipeRefreshListView) rootView.findViewById(R.id.ptr_list);
        listView.setOnRefreshListener(new PullRefreshListener(this));
        listView.setOnLoadMoreListener(new LoadMoreListener(this));
        listView.setAdapter(adapter);
        // Called last, because initData uses both listView and adapter.
        initData();
        return rootView;
    }

    @Subscriber(tag = "friendlist_update")
    public void onEventFriendListUpdate() {
        // Redraws from the holder only when it has rows; an empty holder leaves the current state
        // as it is.
        if (friends != null && friends.getItems().size() > 0) {
            listView.setStatus(3);
            adapter.setItems(friends.getItems());
        }

    }

    /**
     * 下拉刷新时不做处理
     */
    static class PullRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        final FriendListFragment frag;

        PullRefreshListener(FriendListFragment frag) {
            this.frag = frag;
        }

        @Override
        public void onRefresh() {

        }

    }

    /**
     * 加载更多用户列表
     */
    static class LoadMoreListener implements OnLoadMoreListener {
        final FriendListFragment frag;

        LoadMoreListener(FriendListFragment frag) {
            this.frag = frag;
        }

        @Override
        public void onLoadMore() {
            // The holder asks for the next older page through onRefresh.
            frag.friends.loadOlder();
        }

    }

    /**
     * Sends a DELETE of the friend's uid under the fragment's relation type. It casts the hosting
     * activity to LoadingActivity to show a wait dialog while the request is in flight.
     */
    static class RemoveFriendListener implements OnRemoveFriendListener {
        final FriendListFragment frag;

        RemoveFriendListener(FriendListFragment frag) {
            this.frag = frag;
        }

        @Override
        public void onRemove(Friend friend) {
            ChangeFriendListRequest request = new ChangeFriendListRequest();
            request.setType(frag.type);
            request.setAction(ChangeFriendListRequest.Action.DELETE.value);
            request.setUid(friend.getUid());

            ((LoadingActivity) frag.getActivity()).showLoading(R.string.please_wait_moment);
            NetworkTask task = new NetworkTask(ServerConfig.getUrlModifyFriend(), request,
                    ChangeFriendListResponse.class, new RemoveFriendCallback(this, friend));
            task.execute();
        }

        /**
         * Hides the wait dialog first so that it closes on both success and failure; only result
         * 100 counts as success.
         */
        static class RemoveFriendCallback implements ResponseHandler {
            final RemoveFriendListener parent;
            final Friend friend;

            RemoveFriendCallback(RemoveFriendListener parent, Friend friend) {
                this.parent = parent;
                this.friend = friend;
            }

            @Override
            public void onResponse(int requestCode, Object sent, Object data) {
                ((LoadingActivity) parent.frag.getActivity()).hideLoading();
                Response response = (Response) data;
                if (response != null && response.getResult() == 100) {
                    // Reports the deletion to FriendManager under the black-list type, whatever
                    // the fragment's type is.
                    FriendManager.getInstance().updateRelation(Friend.Type.TYPE_BLACK_LIST.value,
                            ChangeFriendListRequest.Action.DELETE.value, friend.getUid(), friend);
                    // Reads the holder after updateRelation, so the redraw shows whatever that
                    // call changed; an empty holder switches to the empty state.
                    if (parent.frag.friends.getItems().size() == 0) {

                        parent.frag.showEmpty();
                    } else {
                        parent.frag.adapter.setItems(parent.frag.friends.getItems());
                    }
                } else {
                    // A null response is reported with code 0.
                    SessionHandler.showError(parent.frag.getActivity(), requestCode,
                            response == null ? 0 : response.getResult());
                }
            }
        }

    }

}
