/*
 * Lists the user's saved map locations, held in a RefreshListHolder of Position shared through
 * AppState. The activity registers as the holder's listener, and its onRefresh builds a
 * LocFavListRequest. The reply comes back to onResponse, which puts the items into the holder and
 * redraws the adapter from the holder's items. Tapping an entry broadcasts a "move_to" intent with
 * its coordinates and closes the screen. Deleting asks for confirmation and then sends a
 * LocFavDeleteRequest. Only one request task is kept: each new list or delete request cancels the
 * previous one.
 */
package net.bravilix.witness.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fenlevo.utils.FileLogger;
import com.fenlevo.utils.annotation.BindView;
import com.fenlevo.utils.annotation.LayoutRes;

import net.bravilix.witness.R;
import net.bravilix.witness.data.RefreshListHolder;
import net.bravilix.witness.data.RefreshListener;
import net.bravilix.witness.data.ResponseHandler;
import net.bravilix.witness.data.SessionHandler;
import net.bravilix.witness.data.db.bean.Position;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.data.message.NetworkTask;
import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.LocFavDeleteRequest;
import net.bravilix.witness.protocol.bean.LocFavDeleteResponse;
import net.bravilix.witness.protocol.bean.LocFavListRequest;
import net.bravilix.witness.protocol.bean.LocFavListResponse;
import net.bravilix.witness.protocol.bean.Response;
import net.bravilix.witness.ui.adapter.OnItemDeleteListener;
import net.bravilix.witness.ui.adapter.SavedLocationAdapter;
import net.bravilix.witness.ui.base.BaseActivity;
import net.bravilix.witness.ui.dialogs.AlertDialogBuilder;
import net.bravilix.witness.ui.views.swiprefresh.OnLoadMoreListener;
import net.bravilix.witness.ui.views.swiprefresh.SwipeRefreshListView;

@LayoutRes(layoutId = R.layout.activity_saved_location_list)
public class SavedLocationActivity extends BaseActivity implements ResponseHandler, AdapterView.OnItemClickListener,
        RefreshListener, OnItemDeleteListener {

    @BindView(viewId = R.id.back, clickable = true)
    View backButton;
    @BindView(viewId = R.id.title_text)
    TextView titleText;

    @BindView(viewId = R.id.ptr_list)
    SwipeRefreshListView listView;

    /**
     * Never owns the data: after each change it is reset from positionCache.getItems().
     */
    SavedLocationAdapter adapter;

    @Override
    protected void beforeInit() {
    }

    @Override
    protected void initViews() {
        titleText.setText(R.string.myloc);

        // The listener is detached again in onDestroy, and in onPause when finishing, so the
        // shared holder stops referring to this activity.
        positionCache = AppState.getInstance().getPositionCache();
        positionCache.setListener(this);

        adapter = new SavedLocationAdapter(getBaseContext(), positionCache.getItems(), this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        positionCache.hasOlder();

        // Pull-to-refresh asks the holder for newer items, while scrolling to the end asks it for
        // older ones.
        listView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                FileLogger.logDebug("FavoritesActivity", "refresh");
                positionCache.refresh();
            }
        });
        listView.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                FileLogger.logDebug("FavoritesActivity", "loadmore");
                positionCache.loadOlder();
            }
        });

        // Status 1 is loading, 2 empty and 3 content, as set in showLoading and showEmpty.
        // isEmpty() is false while a load is pending, so a cache waiting for its first load shows
        // loading and refreshes.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                if (positionCache.isEmpty())
                    showEmpty();
                else if (positionCache.isLoading()) {
                    showLoading();
                    positionCache.refresh();
                } else {
                    listView.setStatus(3);
                    adapter.setItems(positionCache.getItems());
                    FileLogger.logDebug("FavoritesActivity",
                            "positionCache.haveMore():" + positionCache.hasOlder() + ",count=" + adapter.itemCount());
                    // The load-more footer is enabled only while the holder reports older items.
                    listView.setLoadMoreOn(positionCache.hasOlder());
                }
            }
        });
    }

    RefreshListHolder<Position> positionCache;

    @Override
    protected void afterInit() {

    }

    /**
     * Status 1 with an emptied adapter shows the loading state.
     */
    public void showLoading() {
        FileLogger.logDebug("FavoritesActivity", "uiLoading");
        listView.setStatus(1);
        adapter.clear();
    }

    /**
     * Status 2 shows the no_saved_loc message with an emptied adapter.
     */
    public void showEmpty() {
        FileLogger.logDebug("FavoritesActivity", "uiEmpty");
        listView.setEmptyInfo(0, R.string.no_saved_loc);
        listView.setStatus(2);
        adapter.clear();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton)
            finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        positionCache.setListener(null);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int index, long selectId) {
        // getItemAt can return null, in which case the tap is ignored.
        Position p = (Position) adapter.getItemAt(index);
        if (p != null) {
            Intent i = new Intent();
            i.setAction("move_to");
            // Latitude is sent as move_to_x, longitude as move_to_y and the saved scale as
            // move_to_zoom, and then the activity finishes.
            i.putExtra("move_to_x", p.getLat());
            i.putExtra("move_to_y", p.getLon());
            i.putExtra("move_to_zoom", p.getScale());
            sendBroadcast(i);
            finish();
        }
    }

    /**
     * Holds the latest list or delete task. A delete therefore cancels a pending list load, and a
     * list load cancels a pending delete.
     */
    NetworkTask requestTask;

    Handler handler = new Handler();

    @Override
    public void onRefresh(int direction, long fidTop, long fidBot) {
        // The direction goes unchanged into get_new, and the fid bounds are narrowed to int for
        // the request.
        LocFavListRequest request = new LocFavListRequest();
        request.setGet_new(direction);
        request.setFid_top((int) fidTop);
        request.setFid_bot((int) fidBot);
        request.setMap_type(AppState.getInstance().getMapConfig().mapType);

        if (requestTask != null)
            requestTask.cancel();
        requestTask = new NetworkTask(ServerConfig.getUrlLocFavList(), request, LocFavListResponse.class, this);
        requestTask.setDelay(500L);
        requestTask.execute();
    }

    @Override
    public void onResponse(int code, Object request, Object response) {
        Response r = (Response) response;
        // Replies arriving after finish are dropped before any view is touched.
        if (isFinishing())
            return;
        FileLogger.logDebug("FavoritesActivity", "onData");
        listView.stopRefresh();
        if (r != null && r.getResult() == 100) {
            if (request instanceof LocFavListRequest) {
                LocFavListRequest req = (LocFavListRequest) request;
                LocFavListResponse mResp = (LocFavListResponse) response;
                // A get_new of 0 takes only the old part, 1 only the new part, and 2 both. Each
                // part is stored with direction 0 or 1 and its own fid_next. For example, a
                // get_new of 2 writes getOld() with 0 and then getNew_data() with 1.
                if (req.getGet_new() == 0 || req.getGet_new() == 2) {
                    positionCache.putItems(Position.fromServerData(mResp.getOld().getFavs()), 0,
                            mResp.getOld().getFid_next());
                }
                if (req.getGet_new() == 1 || req.getGet_new() == 2) {
                    positionCache.putItems(Position.fromServerData(mResp.getNew_data().getFavs()), 1,
                            mResp.getNew_data().getFid_next());
                }
                if (positionCache.isEmpty())
                    showEmpty();
                else {
                    listView.setStatus(3);
                    adapter.setItems(positionCache.getItems());
                    FileLogger.logDebug("FavoritesActivity",
                            "positionCache.haveMore():" + positionCache.hasOlder());
                    listView.setLoadMoreOn(positionCache.hasOlder());
                }
            } else if (request instanceof LocFavDeleteRequest) {
                LocFavDeleteRequest mReq = (LocFavDeleteRequest) request;
                dismissProgress();
                showToast(R.string.loc_deleted);
                // Every cached entry with that fid is removed, and the empty state is shown if
                // none remain.
                positionCache.removeAllWithId(mReq.getFid());
                if (positionCache.getItems().size() == 0)
                    showEmpty();
                else {
                    listView.setStatus(3);
                    adapter.setItems(positionCache.getItems());
                }
            }
        } else {
            // On failure, items already shown stay visible; the empty state appears only when the
            // adapter holds nothing.
            if (adapter.itemCount() == 0)
                showEmpty();
            // Closes the progress dialog that a failed delete left open.
            dismissProgress();
            SessionHandler.showError(this, code, r == null ? 100 : r.getResult());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When finishing, the pending request is cancelled and the listener detached here rather
        // than waiting for onDestroy.
        if (isFinishing()) {
            if (requestTask != null)
                requestTask.cancel();
            if (positionCache != null)
                positionCache.setListener(null);
        }
    }

    @Override
    public void onItemDelete(final Position position, int innerId) {
        AlertDialogBuilder ad = new AlertDialogBuilder(this);
        ad.setMessage(R.string.sure_to_delete);
        ad.setNegativeButton(R.string.cancel, null);
        ad.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgress(R.string.deleting);
                LocFavDeleteRequest req = new LocFavDeleteRequest();
                // The id is narrowed to int for the request. The progress dialog stays up until
                // onResponse dismisses it.
                req.setFid((int) position.getId());
                if (requestTask != null)
                    requestTask.cancel();
                requestTask = new NetworkTask(ServerConfig.getUrlLocFavDel(), req, LocFavDeleteResponse.class,
                        SavedLocationActivity.this);
                requestTask.execute();
            }
        });
        ad.show();
    }
}
