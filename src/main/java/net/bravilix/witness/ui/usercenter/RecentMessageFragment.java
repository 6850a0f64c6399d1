/*
 * Shows the user's recent conversations, or a placeholder, in one content container whose child is
 * swapped according to the state field. On init a logged-in user gets a new adapter and a
 * RecentMessageRequest, and its reply arrives in onResponse. onResponse fills the adapter and
 * picks the empty view or the list by item count. A logged-out user gets the logged-out
 * placeholder, and onStop starts the logged-in load once a login has happened. showEmpty and
 * showList return early when already in their state, so repeated calls don't rebuild views.
 */
package net.bravilix.witness.ui.usercenter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.fenlevo.utils.FileLogger;
import com.fenlevo.utils.annotation.BindView;
import com.fenlevo.utils.annotation.LayoutRes;

import net.bravilix.witness.R;
import net.bravilix.witness.data.ResponseHandler;
import net.bravilix.witness.data.chat.ConversationItem;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.data.manager.RecentMessageData;
import net.bravilix.witness.data.message.RecentMessageRequest;
import net.bravilix.witness.ui.adapter.RecentMessageAdapter;
import net.bravilix.witness.ui.adapter.RecentMessageListener;
import net.bravilix.witness.ui.base.BaseFragment2;

@LayoutRes(layoutId = R.layout.fragment_recent_message)
public class RecentMessageFragment extends BaseFragment2 implements OnClickListener,
        ResponseHandler, RecentMessageListener {
    @BindView(viewId = R.id.content)
    ViewGroup contentView;
    RecentMessageData recentData;
    RecentMessageAdapter recentAdapter;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    RecentMessageRequest messageRequest;
    /**
     * 0 before anything is shown, 1 for the empty view, 2 for the list and 3 for the logged-out
     * placeholder.
     */
    int state = 0;
    long lastUpdate = 0;
    long lastCheck = 0;
    boolean firstLoad = true;

    /**
     * Replaces whatever the container holds with the shared empty layout, using the chat icon and
     * the after-login message. It serves both state 1 and state 3.
     */
    private void showEmptyView() {
        contentView.removeAllViews();
        getLayoutInflater().inflate(R.layout.pull_to_refresh_empty_view, contentView);
        TextView emptyTextView = (TextView) contentView.findViewById(R.id.empty_text);
        emptyTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.empty_chat, 0, 0);
        emptyTextView.setText(R.string.message_will_be_displayed_after_login);
    }

    @Override
    protected void init() {
        super.init();

        if (!AppState.getInstance().isLoggedIn()) {
            loadLoggedOut();
        } else {
            loadLoggedIn();
        }

    }

    @Override
    public void onResponse(int type, Object request, Object response) {
        FileLogger.logDebug("RecentMessageFragment", "ondata");
        firstLoad = false;
        if (response == null || !(response instanceof RecentMessageData)) {
            FileLogger.logDebug("RecentMessageFragment", "no data");
            return;
        }
        recentData = (RecentMessageData) response;
        // recentAdapter is created in loadLoggedIn before the request is executed. A reply with
        // zero items leads to the empty view; otherwise the list is built unless it is already
        // showing.
        recentAdapter.setData(recentData);
        if (recentAdapter.getItemCount() == 0) {
            showEmpty();
        } else if (state != 2) {
            showList();
        }
    }

    @Override
    public void onChatItemChanged(ConversationItem chatItem) {
        if (recentAdapter.getItemCount() == 0) {
            showEmpty();
        }
    }

    @Override
    public void onResume() {
        // The adapter is null until loadLoggedIn or showList creates it, so a logged-out resume
        // skips the refresh.
        super.onResume();
        if (recentAdapter != null) {
            recentAdapter.refresh();
        }
    }

    /**
     * Outside the logged-out state, this brings the container in line with the adapter's item
     * count: empty view for zero, otherwise the list plus a refresh.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (state != 3) {
            if (recentAdapter != null) {
                if (recentAdapter.getItemCount() == 0) {
                    showEmpty();
                } else {
                    showList();
                    recentAdapter.refresh();
                }
            }
        }
        // A user who logged in after the placeholder was shown gets the logged-in load here. Its
        // showEmpty moves state from 3 to 1.
        if (state == 3) {
            if (AppState.getInstance().isLoggedIn()) {
                loadLoggedIn();
            }
        }
    }

    /**
     * showEmpty runs first, so the placeholder stays up until the reply arrives. Each call builds
     * a new adapter and a new request that reports back to this fragment.
     */
    public void loadLoggedIn() {
        showEmpty();
        recentAdapter = new RecentMessageAdapter(getActivity(), this);
        messageRequest = new RecentMessageRequest(null, this);
        messageRequest.execute();
    }

    /**
     * The guard inflates the placeholder only once. The 3 it stores is what onStop checks before
     * starting a logged-in load.
     */
    public void loadLoggedOut() {
        if (state != 3) {
            state = 3;
            showEmptyView();
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Returns at once when the empty view is already up, so a repeated call doesn't re-inflate it.
     */
    public void showEmpty() {
        if (state != 1) {
            state = 1;
        } else {
            return;
        }

        showEmptyView();

    }

    /**
     * Each time the state becomes 2, this builds a fresh RecyclerView with a vertical
     * LinearLayoutManager that fills the container. It reuses the existing adapter if there is
     * one.
     */
    public void showList() {
        if (state != 2) {
            state = 2;
        } else {
            return;
        }
        contentView.removeAllViews();
        recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        if (recentAdapter == null) {
            recentAdapter = new RecentMessageAdapter(getActivity(), this);
        }
        recyclerView.setAdapter(recentAdapter);

        contentView.addView(recyclerView);
    }

    /**
     * Same steps as reloadList: make sure the list is showing, then refresh the adapter.
     */
    public void refreshList() {
        if (state != 2) {
            showList();
        }
        if (recentAdapter != null) {
            recentAdapter.refresh();
        }
    }

    public void reloadList() {
        if (state != 2) {
            showList();
        }
        if (recentAdapter != null) {
            recentAdapter.refresh();
        }
    }
}
