/*
 * Shows one user's published topics as a paged list, and opens a topic when its row is tapped.
 * setUserId must run before initData; with a userId of 0, initData does nothing, so no adapter or
 * listener is set up. The signed-in user's holder comes from AppState storage and is emptied once
 * it expires, while other users get a new holder. The holder calls onRefresh, which sends both
 * edge ids, and onResponse merges the old and new sections that the request asked for. onDestroy
 * detaches the holder's listener so the stored cache stops calling this fragment.
 */
package net.bravilix.witness.ui.discussion;

import android.app.Activity;
import android.content.Intent;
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
import net.bravilix.witness.protocol.bean.Response;
import net.bravilix.witness.protocol.bean.TopicListUserRequest;
import net.bravilix.witness.protocol.bean.TopicListUserResponse;
import net.bravilix.witness.protocol.json_obj.TopicLite1;
import net.bravilix.witness.ui.base.BaseFragment;
import net.bravilix.witness.ui.activity.ViewTopicActivity;
import net.bravilix.witness.ui.adapter.CountLabelHelper;
import net.bravilix.witness.ui.views.swiprefresh.OnLoadMoreListener;
import net.bravilix.witness.ui.views.swiprefresh.SwipeRefreshListView;

import android.support.v4.widget.SwipeRefreshLayout;

import com.fenlevo.utils.FileLogger;
import com.fenlevo.utils.annotation.BindView;
import com.fenlevo.utils.annotation.LayoutRes;

/**
 * 展示我的主题列表
 *
 */
@LayoutRes(layoutId = R.layout.activity_my_subjects)
public class MyTopicFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, ResponseHandler, RefreshListener {

    @BindView(viewId = R.id.ptr_list)
    SwipeRefreshListView listView;
    /**
     * Recreated on every initData call and used as the list adapter.
     */
    CountLabelHelper adapter;
    RefreshListHolder<TopicLite1> topics;
    long userId;

    Handler handler = new Handler();

    @Override
    protected void setupBackground() {
        listView.setBackgroundColor(getResources().getColor(R.color.background_white));
    }

    @Override
    public void onRefresh(int type, long top_id_from, long bot_id_from) {
        TopicListUserRequest request = new TopicListUserRequest();
        // The holder's mode is sent unchanged: 0 asks for older topics, 1 for newer and 2 for
        // both.
        request.setGet_new(type);
        request.setTid_top(top_id_from);
        request.setTid_bot(bot_id_from);
        request.setUserid(userId);
        NetworkTask task = new NetworkTask(ServerConfig.getUrlUserTopicList(), request,
                TopicListUserResponse.class, this);
        task.execute();
    }

    @Override
    public void onResponse(int requestCode, Object request, Object data) {
        Response response = (Response) data;
        FileLogger.logDebug("MyTopicFragment", "onData");
        Activity activity = getActivity();
        if (activity != null && !getActivity().isFinishing()) {

            listView.stopRefreshing();
            // A null response sets result to 100, but the success test also needs a response, so a
            // null response goes to the error branch and is reported with code 100.
            int result = response == null ? 100 : response.getResult();
            if (response != null && result == 100) {
                if (request instanceof TopicListUserRequest) {
                    TopicListUserRequest listRequest = (TopicListUserRequest) request;
                    TopicListUserResponse listResponse = (TopicListUserResponse) data;

                    // Each section is merged only when the request asked for it; for example, mode
                    // 2 merges the old section at the older end (0) and then new_list at the newer
                    // end (1).
                    if (listRequest.getGet_new() == 0 || listRequest.getGet_new() == 2) {
                        topics.putItems(listResponse.getOld().getTopics(), 0,
                                listResponse.getOld().getTid_next());
                    }

                    if (listRequest.getGet_new() == 1 || listRequest.getGet_new() == 2) {
                        topics.putItems(listResponse.getNew_list().getTopics(), 1,
                                listResponse.getNew_list().getTid_next());
                    }

                    if (topics.isEmpty()) {
                        showEmpty();
                    } else {
                        listView.setStatus(3);
                        adapter.setItems(topics.getItems());
                        listView.setLoadMoreOn(topics.hasOlder());
                    }

                }
            } else {
                if (adapter.getDataCount() == 0) {
                    showEmpty();
                }
                SessionHandler.showError(getActivity(), requestCode, result);
            }
        }

    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    protected void onPrepare() {

    }

    @Override
    protected void initData() {
        // A userId of 0 skips all setup, including creating the adapter.
        if (userId != 0) {
            if (topics == null) {
                if (userId == AppState.getInstance().getUid()) {
                    topics = AppState.getInstance().getStorage().getMyTopics();
                    // The config timeout is multiplied by 1000 before the expiry check (300
                    // becomes 300000), and an expired cache is emptied so that it is loaded again.
                    if (topics.isExpired(AppState.getInstance().getConfig().my_topic_list_timeout * 1000)) {
                        topics.clear();
                    }
                } else {
                    topics = new RefreshListHolder<TopicLite1>();
                    // A stranger's holder starts out marked as having more items.
                    topics.setHasMore(true);
                }
            }
            // Set on every call so that the holder's load requests reach this fragment.
            topics.setListener(this);

            adapter = new CountLabelHelper(getActivity(), null);

            listView.setAdapter(adapter);
            adapter.setItemClickListener(this);
            listView.setOnRefreshListener(new PullRefreshListener(this));
            listView.setOnLoadMoreListener(new LoadMoreListener(this));
            // Passes the list's top position to the adapter before any rows are drawn.
            adapter.setTop(listView.getTop());

            // isEmpty() is false while loading, so a new holder shows loading and starts its load;
            // one that loaded nothing shows the empty state.
            if (topics.isEmpty()) {
                showEmpty();
            } else if (topics.isLoading()) {
                showLoading();
                topics.refresh();
            } else {
                listView.setLoadMoreOn(topics.hasOlder());
                adapter.setItems(topics.getItems());
            }
        }

    }

    public void showLoading() {
        FileLogger.logDebug("MyTopicFragment", "uiLoading");
        listView.setStatus(1);
        adapter.clear();
    }

    public void showEmpty() {
        FileLogger.logDebug("MyTopicFragment", "uiEmpty");
        listView.setStatus(2);
        listView.setEmptyState(0, R.string.no_published_topic);
        adapter.clear();
    }

    /**
     * Redraws from the holder without changing the load-more setting, unlike the redraws in
     * onResponse and initData.
     */
    public void showContent() {
        if (topics.isEmpty()) {
            showEmpty();
        } else {
            listView.setStatus(3);
            adapter.setItems(topics.getItems());
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        if (topics != null) {
            topics.setListener(null);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        Intent intent = new Intent(getActivity(), ViewTopicActivity.class);
        // The position indexes the adapter's data directly, and the row's tid is passed as the
        // "tid" extra.
        intent.putExtra("tid", ((TopicLite1) adapter.getDataItem(position)).getTid());
        // The activity's startActivityForResult is used, so the result with code 2010 goes to the
        // activity rather than to this fragment.
        getActivity().startActivityForResult(intent, 2010);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    static class PullRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        final MyTopicFragment frag;

        PullRefreshListener(MyTopicFragment frag) {
            this.frag = frag;
        }

        @Override
        public void onRefresh() {
            // Asks the holder to reload, which comes back through onRefresh.
            frag.topics.refresh();
        }
    }

    static class LoadMoreListener implements OnLoadMoreListener {
        final MyTopicFragment frag;

        LoadMoreListener(MyTopicFragment frag) {
            this.frag = frag;
        }

        @Override
        public void onLoadMore() {
            // Asks the holder for the next older page through onRefresh with the older mode.
            frag.topics.loadOlder();
        }
    }

}
