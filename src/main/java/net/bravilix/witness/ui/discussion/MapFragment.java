/*
 * Runs the map screen. It builds a map view for the configured provider and keeps the camera and
 * the user's location. In NORMAL mode it fetches topics for the visible area and draws them as
 * markers. A user camera move that keeps less than loadThreshold of the previous view sets
 * loadBounds and calls requestTopics. The tiny-topic reply is paged by a TopicGridPager, and each
 * page's details are fetched by loadTopicDetails and handed to a TopicLoadRunnable, which is held
 * back until a second has passed since the last user move. SELECT_LOCATION mode tracks a tapped
 * point and reverse-geocodes it to mapListener, SHOW_TOPIC_MARKER pins one topic, and onCreate
 * must run first because most paths post to the handler it creates.
 */
package net.bravilix.witness.ui.discussion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.bravilix.witness.App;
import net.bravilix.witness.BuildFlags;
import net.bravilix.witness.DebugConfig;
import net.bravilix.witness.R;
import net.bravilix.witness.config.MapType;
import net.bravilix.witness.config.MapConfig;
import net.bravilix.witness.common.OrderBy;
import net.bravilix.witness.data.ResponseHandler;
import net.bravilix.witness.data.SessionHandler;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.data.manager.LocationUploadManager;
import net.bravilix.witness.data.message.TopicLiteLoader;
import net.bravilix.witness.data.message.TopicTinyLoader;
import net.bravilix.witness.data.topic.TopicCache;
import net.bravilix.witness.data.topic.TopicGridPager;
import net.bravilix.witness.geo.GeoPoint;
import net.bravilix.witness.geo.LabeledPoint;
import net.bravilix.witness.geo.TopicMarker;
import net.bravilix.witness.map.AmapController;
import net.bravilix.witness.map.BaseMarkerOverlay;
import net.bravilix.witness.map.Bounds;
import net.bravilix.witness.map.CameraListener;
import net.bravilix.witness.map.IndexedPointListener;
import net.bravilix.witness.map.LatLngListener;
import net.bravilix.witness.map.MapController;
import net.bravilix.witness.map.MapView2;
import net.bravilix.witness.map.MarkerClickListener;
import net.bravilix.witness.map.MarkerDragListener;
import net.bravilix.witness.map.MarkerLongClickListener;
import net.bravilix.witness.map.PointListener;
import net.bravilix.witness.protocol.bean.Response;
import net.bravilix.witness.protocol.bean.TopicLiteListRequest;
import net.bravilix.witness.protocol.bean.TopicLiteListResponse;
import net.bravilix.witness.protocol.bean.TopicTinyListRequest;
import net.bravilix.witness.protocol.bean.TopicTinyListResponse;
import net.bravilix.witness.protocol.json_obj.Activity;
import net.bravilix.witness.protocol.json_obj.TopicLite;
import net.bravilix.witness.protocol.json_obj.TopicTiny;
import net.bravilix.witness.protocol.json_obj.TopicTinyHolder;
import net.bravilix.witness.ui.base.BaseFragment2;
import net.bravilix.witness.ui.activity.ActivityActivity;
import net.bravilix.witness.ui.activity.ViewTopicActivity;
import net.bravilix.witness.ui.dialogs.LoginDialog;
import net.bravilix.witness.ui.views.MapRelativeLayout;
import net.bravilix.witness.util.ImageLoader;
import net.bravilix.witness.util.PreferenceHelper;

import com.fenlevo.utils.FileLogger;
import com.fenlevo.utils.annotation.BindView;
import com.fenlevo.utils.annotation.LayoutRes;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Implements the map callbacks itself and is registered for all of them in initMap. It is also the
 * ResponseHandler for topic loaders, so onResponse receives both tiny-list and detail replies and
 * tells them apart by the request type.
 */
@LayoutRes(layoutId = R.layout.fragment_map)
public class MapFragment extends BaseFragment2 implements View.OnClickListener,
        PointListener, CameraListener, MarkerClickListener, LatLngListener,
        MarkerLongClickListener, MarkerDragListener, ResponseHandler {
    /**
     * Log tag used by every FileLogger call here; setLogTag replaces it.
     */
    String tag = "MapFragment";
    private static int pageSize = 10;
    /**
     * The latest tiny-list and detail loaders are kept so that a newer request can cancel the one
     * still running before it starts its own.
     */
    TopicTinyLoader tinyListLoader;
    TopicLiteLoader liteListLoader;
    /**
     * Loader for topics fetched ahead of display. It is built without a handler, so its reply
     * never reaches onResponse.
     */
    TopicLiteLoader prefetchLoader;
    /**
     * Last successful tiny-list reply; addSectionMarkers reads its first section.
     */
    TopicTinyListResponse topicListResponse;
    /**
     * Pager over the merged topics of the last load. reloadTopics takes its next page instead of
     * asking the server again.
     */
    TopicGridPager topicPage;
    Handler handler;
    /**
     * Detail reply waiting to be drawn. onCameraChange and onResponse remove it and post it again,
     * so drawing waits for the camera to settle.
     */
    TopicLoadRunnable pendingLoad;
    MapType mapType;
    private IndexedPointListener mapListener;//地址相关监听
    /**
     * Share of the previous visible area that a new view must still cover to avoid a reload. Below
     * it, onCameraChange reloads after user moves and only blanks the markers after other moves.
     */
    private final double loadThreshold = 0.75;
    /**
     * Point picked in SELECT_LOCATION mode. updateClickMarker replaces it with myLocation while it
     * is null.
     */
    GeoPoint clickedPoint;

    /**
     * Zoom as last recorded by this class, not read back from the map on each use; zoomIn and
     * zoomOut step from this value.
     */
    double zoomLevel;
    double zoomPixel;// 地图上两像素点代表的实际米数

    @BindView(viewId = R.id.refresh_root, clickable = true)
    View refreshRoot;
    @BindView(viewId = R.id.refresh, clickable = true)
    View refreshButton;
    @BindView(viewId = R.id.my_location_root, clickable = true)
    View myLocationRoot;
    @BindView(viewId = R.id.my_location)
    ImageView myLocationIcon;
    @BindView(viewId = R.id.zoom_in, clickable = true)
    View zoomInButton;
    @BindView(viewId = R.id.zoom_out, clickable = true)
    View zoomOutButton;
    @BindView(viewId = R.id.zoom)
    View zoomLayout;
    @BindView(viewId = R.id.activity)
    View activityEntry;

    /**
     * Provider-specific map, created once in initMap; every map operation in this class goes
     * through this interface.
     */
    MapView2 mapView;
    /**
     * Visible area at the last recorded camera. onCameraChange measures the overlap of each new
     * view against it.
     */
    Bounds visibleBounds;
    /**
     * True for 500 ms after focusTopic, so that onCameraChange ignores the camera move focusTopic
     * starts.
     */
    boolean refreshing = false;
    /**
     * Camera centre as last recorded here; the zoom buttons and the location button move the
     * camera around it.
     */
    GeoPoint target = new GeoPoint();
    /**
     * NORMAL loads topics, SELECT_LOCATION picks a point, and SHOW_TOPIC_MARKER pins one topic.
     * showTopic and selectLocation change the mode at run time.
     */
    MarkerMode mode = MarkerMode.NORMAL;
    View mapWrapper = null;
    /**
     * Time of the last user camera move. Detail replies that arrive within 1000 ms of it are
     * delayed.
     */
    long lastLoadTime = 0;
    /**
     * Set on the first map tap and never cleared. moveTo calls pass its negation.
     */
    private boolean mapTouched = false;
    GeoPoint myLocation;
    /**
     * Set by updateMyLocationIcon when the camera centre matches myLocation. The location button
     * then zooms in further.
     */
    boolean atMyLocation = false;
    /**
     * When false, onLocationChanged no longer reverse-geocodes new fixes in SELECT_LOCATION mode.
     */
    public boolean followLocation = true;
    Object userObject = null;


    /**
     * The mode must be set here, before the view exists, because onCreateViewFinish and initMap
     * read it to decide whether to restore the camera and request location.
     */
    public static MapFragment newInstance(MarkerMode mode) {
        MapFragment result = new MapFragment();
        result.mode = mode;
        return result;
    }

    private void initMap() {
        MapRelativeLayout rootView = (MapRelativeLayout) this.rootView
                .findViewById(R.id.map_content);
        // AMAP gets AmapController with the gaode wrapper layout, and GOOGLE gets MapController
        // with the google layout.
        mapType = MapConfig.getMapType();
        LayoutInflater inflater = getLayoutInflater(null);
        rootView.setMapFragment(this);
        if (mapType == MapType.AMAP) {
            mapWrapper = inflater.inflate(R.layout.map_wrapper_gaode, null);
            mapView = new AmapController();
        } else if (mapType == MapType.GOOGLE) {
            mapWrapper = inflater.inflate(R.layout.map_wrapper_google, null);
            mapView = new MapController();
        }
        mapView.onViewCreated((FragmentActivity) getActivity(), null, mapWrapper);
        // All five listener slots point at this fragment, which implements each of the listener
        // interfaces.
        mapView.setOnCameraChangeListener(this);
        mapView.setOnMarkerLongClickListener(this);
        mapView.setOnMarkerDragListener(this);
        mapView.setOnMapClickListener(this);
        mapView.setEventListener(this);

        if (mode != MarkerMode.SHOW_TOPIC_MARKER) {
            // Asks for a fix with interval 1000 when no location is known yet and 0 when one is.
            // SHOW_TOPIC_MARKER mode never requests location here.
            int interval = myLocation == null ? 1000 : 0;
            mapView.locateMyLocation((FragmentActivity) getActivity(), interval, this);

        }
        rootView.addView(mapWrapper);

    }

    /**
     * Restores the camera from preferences. If the stored values are unreadable, it falls back to
     * defaultCenter.
     */
    private void initMapCamera() {
        try {
            // map_last_x holds longitude and map_last_y holds latitude, as onCameraChange writes
            // them. A missing value makes Double.valueOf throw NullPointerException and a
            // malformed one throws NumberFormatException. Either exception sends control to the
            // catch block below. zoomPixel is parsed in the same block, so a missing
            // map_last_zoom_pix also falls back even when both coordinates are stored.
            final double lastX = Double.valueOf(PreferenceHelper.getString(
                    App.getContext(), "map_last_x"));
            final double lastY = Double.valueOf(PreferenceHelper.getString(
                    App.getContext(), "map_last_y"));
            // Zoom starts at initialZoom whatever zoom was saved.
            this.zoomLevel = initialZoom;
            zoomPixel = Double.valueOf(PreferenceHelper.getString(
                    App.getContext(), "map_last_zoom_pix"));

            target = new GeoPoint(lastX, lastY);
            FileLogger.logDebug(this.tag, "initMapCamera:" + lastX + "," + lastY + "-" + zoomLevel);
            // The move waits 300 ms. When it runs, a location fix that arrived in the meantime
            // takes priority over the saved point.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (MapFragment.this.myLocation != null) {
                        MapFragment.this.target = MapFragment.this.myLocation;
                    } else {
                        MapFragment.this.target = new GeoPoint(lastX, lastY);
                    }
                    MapFragment.this.zoomLevel = initialZoom;
                    mapView.moveCamera(
                            target,
                            MapFragment.this.zoomLevel,
                            mode != MarkerMode.SELECT_LOCATION);
                }
            }, 300);

        } catch (NumberFormatException | NullPointerException e) {
            // No usable saved camera, so the camera moves at once to defaultCenter at initialZoom,
            // without the 300 ms delay.
            this.zoomLevel = initialZoom;
            target = defaultCenter;
            mapView.moveCamera(target,
                    this.zoomLevel, mode != MarkerMode.SELECT_LOCATION);

        }
    }

    /**
     * With a pager, the refresh button shows the next page of topics already loaded. With no pager
     * but known loadBounds, it asks the server. With neither, it does nothing.
     */
    private void reloadTopics() {

        if (this.topicPage != null) {
            List<TopicTiny> tinies = topicPage.nextPage();
            refreshButton.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.progress_rotate_anim));
            loadTopicDetails(tinies);
        } else if (loadBounds != null) {
            requestTopics();
        }

    }

    /**
     * Needs loadBounds to be set, since its corners are read without a null check. Any detail
     * reply still waiting is dropped first, so it cannot draw over the new load.
     */
    private void requestTopics() {
        refreshButton
                .startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        R.anim.progress_rotate_anim));
        if (pendingLoad != null) {
            handler.removeCallbacks(pendingLoad);
        }
        pendingLoad = null;
        mapView.clearMarkers();
        // clearMarkers is followed by showLocation, so the user's own mark stays visible.
        mapView.showLocation(myLocation);
        TopicTinyListRequest listRequest = new TopicTinyListRequest();
        // Corners are sent as integer microdegrees, truncated toward zero. For example, latitude
        // 31.405063 becomes 31405063.
        listRequest.setLatE61((int) (loadBounds.southwest.getLatitude() * 1E6));
        listRequest.setLonE61((int) (loadBounds.southwest.getLongitude() * 1E6));
        listRequest.setLatE62((int) (loadBounds.northeast.getLatitude() * 1E6));
        listRequest.setLonE62((int) (loadBounds.northeast.getLongitude() * 1E6));
        listRequest.setMap_type(AppState.getInstance().getMapConfig().mapType);
        // Scale is the recorded zoom truncated to an int; 14.7 sends 14.
        listRequest.setScale((int) zoomLevel);
        listRequest.setOrder_by(orderBy.value);
        if (tinyListLoader != null) {
            tinyListLoader.cancel();
        }
        tinyListLoader = new TopicTinyLoader(listRequest, this);
        tinyListLoader.execute();
        // Pairs with map_load_finish, which onResponse posts for every tiny-list reply, successful
        // or not.
        EventBus.getDefault().post("map_start_load");
    }

    /**
     * Ends the spinning that reloadTopics and requestTopics start on the refresh button.
     */
    final void stopRefreshAnimation() {
        refreshButton.clearAnimation();
    }

    /**
     * Steps one level up from the recorded zoom and clamps the result at the maximum. For example,
     * 19.5 with a maximum of 20 gives 20.5, which is clamped to 20. If the clamp leaves the level
     * unchanged, the camera does not move. Only NORMAL mode saves the result as map_last_zoom.
     */
    private void zoomIn() {
        double min = mapView.getMinZoom();
        double max = mapView.getMaxZoom();
        double zl = this.zoomLevel + 1;
        if (zl >= max) {
            zl = max;
        }
        FileLogger.logDebug(this.tag, "zoomIn:" + this.zoomLevel + "->" + zl + "/" + max);
        if (zl != this.zoomLevel) {
            mapView.moveCamera(target, zl,
                    mode != MarkerMode.SELECT_LOCATION);
        }
        this.zoomLevel = zl;
        if (mode == MarkerMode.NORMAL) {
            PreferenceHelper.setString(App.getContext(), "map_last_zoom", this.zoomLevel + "");
        }
    }

    /**
     * Mirror of zoomIn with a clamp at the minimum. With a minimum of 3, a zoom of 3.4 steps to
     * 2.4 and is clamped to 3.
     */
    private void zoomOut() {
        double min = mapView.getMinZoom();
        double max = mapView.getMaxZoom();
        double zl = this.zoomLevel - 1;
        if (zl <= min) {
            zl = min;
        }
        FileLogger.logDebug(this.tag, "zoomOut:" + this.zoomLevel + "->" + zl + "/" + min);
        if (zl != this.zoomLevel) {
            mapView.moveCamera(target, zl,
                    mode != MarkerMode.SELECT_LOCATION);
        }
        this.zoomLevel = zl;
        if (mode == MarkerMode.NORMAL) {
            PreferenceHelper.setString(App.getContext(), "map_last_zoom", this.zoomLevel + "");
        }
    }


    /**
     * Moves the selection marker to the tapped point, or to myLocation until a tap happens. It
     * does nothing while neither is known.
     */
    private void updateClickMarker() {
        if (clickedPoint == null) {
            clickedPoint = myLocation;
        }
        if (clickedPoint != null) {
            mapView.moveTo(clickedPoint, !mapTouched);
        }

    }

    /**
     * Shows a banner for the first activity kept by ActivityListFragment.filterActivities, but
     * only in NORMAL mode and only if that activity's aid differs from the one stored under
     * activity_tiped (0 before any tap). Tapping the banner hides it, stores the aid so the same
     * activity is not offered again, and opens ActivityActivity with that aid. It runs on every
     * location fix and on the activity_list_got event.
     */
    private void updateActivityEntry() {
        if (mode != MarkerMode.NORMAL) {
            activityEntry.setVisibility(View.GONE);
            return;
        } else {

            List<Activity> activities = AppState.getInstance().getActivities(1);
            List<Activity> filtered = ActivityListFragment.filterActivities(activities, 32);
            if (filtered == null || filtered.size() == 0) {
                activityEntry.setVisibility(View.GONE);
                return;
            }
            long aid = PreferenceHelper.getLong(getActivity(), "activity_tiped", 0);
            if (filtered.get(0).getAid() == aid) {
                activityEntry.setVisibility(View.GONE);
                return;
            }
            FileLogger.logDebug(tag, "aid:" + aid + "?" + filtered.get(0).getAid());
            activityEntry.setVisibility(View.VISIBLE);
            ImageView icon = (ImageView) activityEntry.findViewById(R.id.icon);
            TextView title = (TextView) activityEntry.findViewById(R.id.title);
            TextView desc = (TextView) activityEntry.findViewById(R.id.desc);
            final Activity activity = filtered.get(0);
            ImageLoader.display(icon, activity.getLogo());
            title.setText(activity.getTitle());
            activityEntry.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    activityEntry.setVisibility(View.GONE);
                    PreferenceHelper.setLong(getActivity(), "activity_tiped", activity.getAid());
                    Intent intent = new Intent(getActivity(), ActivityActivity.class);
                    intent.putExtra("aid", activity.getAid());
                    startActivity(intent);
                }
            });

        }
    }

    /**
     * Replaces all topic markers with the given details at level 4. Topics outside loadBounds are
     * logged and skipped, so loadBounds must be set whenever the list is non-null.
     */
    void showTopics(List<TopicLite> liteTopics) {

        mapView.clearMarkers();
        this.mapView.showLocation(myLocation);
        this.mapView.setLoading(false);
        List<TopicMarker> newMarkers = mapView.getMarkers();
        ArrayList<TopicMarker> toBeRemove = new ArrayList<TopicMarker>();
        toBeRemove.addAll(newMarkers);

        // A null list leaves the map cleared and out of loading state, but endUpdate is not
        // called.
        if (liteTopics != null) {
            for (int i = 0; i < liteTopics.size(); i++) {
                TopicLite topicLite = liteTopics.get(i);
                if (!loadBounds.containsCoordinate(topicLite.getLat(),
                        topicLite.getLon())) {
                    FileLogger.logWarn(this.tag, "topic is not in screen");
                } else {
                    TopicMarker newMarker;
                    newMarker = new TopicMarker(topicLite);
                    newMarker.setLevel(4);
                    mapView.addItem(newMarker);
                    FileLogger.logDebug(tag, "addMarker:" + newMarker);
                }


            }

            // The info window (level 5) opens on the topic that getCenter picks for the current
            // target, if that topic lies inside loadBounds. Otherwise it opens on the first entry
            // of the list, which is not checked against loadBounds.
            TopicLite center = TopicLiteListResponse.getCenter(target, liteTopics);
            if (center != null && loadBounds.containsCoordinate(center.getLat(), center.getLon())) {
                mapView.showInfoWindow(new TopicMarker(center, 5));
                FileLogger.logDebug(tag, "showInfoWindowm:" + center);

            } else if (liteTopics.size() > 0) {
                TopicMarker marker = new TopicMarker(liteTopics.get(0), 5);
                mapView.showInfoWindow(marker);
                FileLogger.logDebug(tag, "showInfoWindowf:" + marker);
            }
            if (BuildFlags.isDebug() && DebugConfig.showDebugMarkers) {
                addDebugMarkers();
            }
            mapView.setLoading(false);
            mapView.endUpdate();
        }
    }

    /**
     * Fetches details for one page and may prefetch more. Callers must pass a non-null list,
     * because its size is read outside the first check. topicPage must be set whenever the list
     * has fewer than 18 entries.
     */
    private void loadTopicDetails(List<TopicTiny> tinies) {
        if (tinies != null && tinies.size() > 0) {
            // The request is keyed by tid, and the reply comes back to onResponse because this
            // fragment is the handler.
            TopicLiteListRequest liteListRequest = new TopicLiteListRequest();
            for (TopicTiny tiny : tinies) {
                liteListRequest.put(tiny.getTid(), tiny);
            }
            if (liteListLoader != null) {
                liteListLoader.cancel();
            }
            liteListLoader = new TopicLiteLoader(liteListRequest, this);
            liteListLoader.execute();
        }
        int count = tinies.size();
        // When the page has fewer than 18 topics, up to 18 − count more are taken from the pager.
        // Those missing from the cache are requested ahead, but only if more than 10 remain. A
        // page of 10 leaves at most 8 candidates, so no prefetch runs; a page of 3 allows up to
        // 15.
        if (count < 18) {
            List<TopicTiny> prefetch = topicPage.collectTopics(18 - count);
            TopicCache topicCache = AppState.getInstance().getStorage();
            TopicLiteListRequest liteListRequest = new TopicLiteListRequest();
            for (TopicTiny tiny : prefetch) {
                if (topicCache.getLite(tiny.getTid()) == null) {
                    liteListRequest.put(tiny.getTid(), tiny);
                }
            }
            // Any earlier prefetch is cancelled even when no new one starts.
            if (prefetchLoader != null) {
                prefetchLoader.cancel();
            }
            if (liteListRequest.getTids() != null && liteListRequest.getTids().size() > 10) {
                prefetchLoader = new TopicLiteLoader(liteListRequest, null);
                prefetchLoader.execute();
            }
        }
    }


    /**
     * Kept so that unregisterMapReceiver can remove the receiver from the activity it was
     * registered on.
     */
    BroadcastReceiver mapReceiver;

    /**
     * move_to carries latitude in move_to_x and longitude in move_to_y; a zoom of 0 or missing
     * means one below max. The zoom is saved even outside NORMAL mode. locate behaves like tapping
     * the location button.
     */
    public void registerMapReceiver() {
        mapReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                FileLogger.logWarn(tag, "onReceive" + intent);
                if (intent != null && intent.getAction() != null) {
                    if (TextUtils.equals(intent.getAction(), "move_to")) {
                        double x = intent.getDoubleExtra("move_to_x", 0);
                        double y = intent.getDoubleExtra("move_to_y", 0);
                        double zoomLevel = intent.getDoubleExtra("move_to_zoom", 0);
                        if (zoomLevel == 0) {
                            zoomLevel = mapView.getMaxZoom() - 1;
                        }
                        MapFragment.this.zoomLevel = zoomLevel;
                        FileLogger.logWarn(tag, "onReceive changeCamera:" + x + "," + y + "-" + MapFragment.this.zoomLevel);
                        PreferenceHelper.setString(App.getContext(), "map_last_zoom",
                                zoomLevel + "");
                        // Every two-argument GeoPoint in this class takes longitude first, so y,
                        // the longitude, goes first here.
                        mapView.moveCamera(new GeoPoint(y, x), zoomLevel,
                                mode != MarkerMode.SELECT_LOCATION);
                    } else if (TextUtils.equals(intent.getAction(), "locate")) {
                        // locate runs the same path as a tap on the location button.
                        onClick(myLocationRoot);
                    }
                }

            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("move_to");
        intentFilter.addAction("locate");
        // Registered on the host activity, so it stays active until unregisterMapReceiver runs,
        // which destroyMap also calls.
        getActivity().registerReceiver(mapReceiver, intentFilter);
    }

    /**
     * Does nothing when no receiver is registered or the fragment is detached; either way it
     * clears the field afterwards.
     */
    public void unregisterMapReceiver() {
        if (mapReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(mapReceiver);
        }
        mapReceiver = null;
    }


    /**
     * Runs after each view creation. The map is built only the first time, while the camera is
     * restored each time except in SHOW_TOPIC_MARKER mode.
     */
    @Override
    protected void onCreateViewFinish() {
        FileLogger.logVerbose(tag, "onCreateViewFinish:map:"
                + (mapView == null ? "null" : "not null"));
        if (mapView == null) {
            initMap();
        }
        if (mode != MarkerMode.SHOW_TOPIC_MARKER) {
            initMapCamera();
        }

    }

    /**
     * Result code 100 means success. Any other code, or a null reply, stops the spinner and shows
     * an error through SessionHandler, with 100 passed for a null reply.
     */
    @Override
    public void onResponse(int handlerId, Object request, Object data) {
        FileLogger.logWarn(this.tag, "onData!");
        Response response = (Response) data;
        if (BuildFlags.isDebug() && DebugConfig.showDebugMarkers) {
            addDebugMarkers();
        }
        if (response != null && response.getResult() == 100) {
            if (request instanceof TopicTinyListRequest) {
                //进行第一次加载，记录第一轮加载的topic
                topicListResponse = (TopicTinyListResponse) data;
                // The topics of every section of this load, merged as list mode shows them.
                List<TopicTiny> topics = AppState.getInstance().getStorage().getState().mergeTopics();
                // The topics are read from the shared storage state, not from data. A non-empty
                // list replaces the pager with one over loadBounds and fetches details for its
                // first page.
                if (topics.size() > 0) {
                    topicPage = new TopicGridPager(loadBounds, topics);
                    loadTopicDetails(topicPage.nextPage());
                } else {
                    stopRefreshAnimation();
                }


            } else if (request instanceof TopicLiteListRequest) {
                if (pendingLoad != null) {
                    handler.removeCallbacks(pendingLoad);
                }
                pendingLoad = new TopicLoadRunnable(this, request, data);
                // Detail replies are throttled against the last user move. If that move was 400 ms
                // ago, display is posted with a 600 ms delay; if it was more than 1000 ms ago, it
                // runs at once. Math.abs keeps the gap positive if the clock moved back.
                if (Math.abs(System.currentTimeMillis() - lastLoadTime) > 1000) {
                    pendingLoad.run();
                } else {
                    handler.postDelayed(pendingLoad,
                            (1000 - (System.currentTimeMillis() - lastLoadTime)));
                }

            }
        } else {
            stopRefreshAnimation();
            SessionHandler.showError(getActivity(), handlerId, response == null ? 100 : response.getResult());

        }
        // Posted after both successful and failed tiny-list replies, matching map_start_load from
        // requestTopics.
        if (request instanceof TopicTinyListRequest) {
            EventBus.getDefault().post("map_load_finish");

        }

    }

    /**
     * The Handler is created on the thread running onCreate, and every delayed step in this class
     * posts to it. The location button's size in pixels is read here and later trimmed off
     * loadBounds in onCameraChange.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        FileLogger.logVerbose(tag, "onCreate");
        myLocationWidth = App.getContext().getResources().getDimensionPixelSize(R.dimen.my_location_w);
        myLocationHeight = App.getContext().getResources().getDimensionPixelSize(R.dimen.my_location_h);
    }

    public void setLogTag(String tag) {
        this.tag = tag;
    }

    /**
     * Last non-null location given to expandBounds, and the time its box was built.
     */
    GeoPoint pendingPoint;
    long expandTime;

    /**
     * loadBounds is the visible area minus the parts under on-screen buttons, set in
     * onCameraChange. Topics are requested for it, and markers outside it are dropped.
     * expandedBounds is the box built once by expandBounds.
     */
    Bounds loadBounds;
    Bounds expandedBounds;

    private int myLocationWidth;
    private int myLocationHeight;

    /**
     * Sort order sent with new requests. setOrderBy only stores it; it takes effect on the next
     * request.
     */
    OrderBy orderBy = OrderBy.BY_HOT;

    public void setOrderBy(OrderBy orderBy) {
        this.orderBy = orderBy;
    }


    @Override
    public void onLocationChanged(LabeledPoint location) {
        FileLogger.logDebug(tag, "onLocationChanged:" + location + "," + mode);
        // The fix is also published app-wide through AppState, uploaded, and posted as a
        // location_change event before any mode-specific handling.
        this.myLocation = location;
        AppState.getInstance().location = location;
        updateActivityEntry();
        LocationUploadManager.getInstance().uploadLocation(location);
        EventBus.getDefault().post("location_change", location);
        if (isSelectLocationMode()) {
            if (followLocation) {
                mapView.reverseGeocode(myLocation, mapListener);
            }
            // In SELECT_LOCATION mode every fix moves the camera to the fix at maximum zoom. The
            // marker stays on a tapped point if one exists.
            zoomLevel = mapView.getMaxZoom() + 0;
            mapView.moveCamera(myLocation, zoomLevel,
                    mode != MarkerMode.SELECT_LOCATION);
            if (clickedPoint != null) {
                mapView.moveTo(clickedPoint, !mapTouched);
            } else {
                mapView.moveTo(myLocation, !mapTouched);
            }

            mapView.beginUpdate();
        } else if (mode == MarkerMode.NORMAL) {
            this.mapView.showLocation(myLocation);
            mapView.beginUpdate();

            // Removing the old callback first keeps at most one re-locate pending. Each fix pushes
            // it 300000 ms (five minutes) out, so NORMAL mode asks again five minutes after the
            // last fix.
            handler.removeCallbacks(locateRunnable);
            handler.postDelayed(locateRunnable, 5 * 60 * 1000);
            // Only the first fix moves the camera, at initialZoom; later fixes just redraw the
            // location mark.
            if (this.firstFix) {
                this.firstFix = false;
                this.zoomLevel = initialZoom;
                target = myLocation;
                mapView.moveCamera(target,
                        this.zoomLevel, mode == MarkerMode.SELECT_LOCATION ? false : true);
            }
        }
    }


    boolean firstFix = true;
    /**
     * Asks for a new fix with interval 1000. onLocationChanged and the location button cancel it
     * and post it again, and destroyMap removes it.
     */
    final Runnable locateRunnable = new Runnable() {
        @Override
        public void run() {
            mapView.locateMyLocation((FragmentActivity) getActivity(), 1000, MapFragment.this);
        }
    };


    @Override
    public void onMapClick(GeoPoint point) {
        FileLogger.logDebug(tag, "onMapClick:" + point);

        // Set before the mode check, so any tap, in any mode, makes later moveTo calls pass false.
        mapTouched = true;
        if (isSelectLocationMode()) {
            this.clickedPoint = point;
            updateClickMarker();
            mapView.reverseGeocode(point, mapListener);
        } else if (mode == MarkerMode.NORMAL) {
            mapView.hideInfoWindow(null);
        }
    }


    /**
     * Called on every camera change. In select mode it records the camera state. In NORMAL mode it
     * compares the new view with the last recorded one to decide whether to reload topics.
     */
    @Override
    public void onCameraChange(GeoPoint target, double zoom, boolean isUserAction) {
        // This local holds degrees per pixel and shadows the field until it is stored below.
        double zoomPixel = mapView.getDegreesPerPixel();
        updateMyLocationIcon(target);
        // The move started by focusTopic stops here, so the marker that focusTopic placed is not
        // cleared.
        if (refreshing) {
            return;
        }
        if (isSelectLocationMode()) {

            this.target = target;
            this.zoomLevel = zoom;
            this.zoomPixel = zoomPixel;
            visibleBounds = mapView.getVisibleBounds();
            updateClickMarker();
            expandBounds(myLocation);


        } else {

            if (mode != MarkerMode.NORMAL) {
                this.target = target;
            } else {

                Bounds visible = mapView.getVisibleBounds();
                // Overlap is the intersection divided by the larger of the two areas. At the same
                // zoom, panning by half the width gives 0.5. Zooming so the new view is a quarter
                // of the old one and inside it gives 0.25. Both are below 0.75.
                double visibleArea = this.visibleBounds == null ? 0 : this.visibleBounds.getArea();
                double maxArea = Math.max(visible.getArea(), visibleArea);
                double intersectionArea = visible.getIntersectionArea(this.visibleBounds);
                // 重叠率
                double visibleRate = intersectionArea / maxArea;
                // Every camera change removes the waiting display. A user move resets lastLoadTime
                // and posts it again 1000 ms later, so it runs only after moves stop for a second.
                if (pendingLoad != null) {
                    handler.removeCallbacks(pendingLoad);
                }
                if (isUserAction) {
                    lastLoadTime = System.currentTimeMillis();
                    if (pendingLoad != null) {
                        handler.postDelayed(pendingLoad, 1000);
                    }
                }

                //非用户操作时，重叠率不足loadThreshold则清空标记并进入加载状态
                if (!isUserAction && visibleRate < loadThreshold) {

                    // The loading state is set only once, so repeated non-user moves do not clear
                    // the markers again.
                    if (!mapView.isLoading()) {
                        mapView.setLoading(true);
                        mapView.clearMarkers();
                        mapView.showLocation(myLocation);
                    }

                }//用户操作可视区域，如果可重叠区域一共不足loadThreshold,则重新显示地图数据
                else if (isUserAction && (mapView.isLoading() || visibleRate < loadThreshold)) {
                    FileLogger.logDebug(tag, "load data");
                    // Saved as strings, with longitude under map_last_x and latitude under
                    // map_last_y, which initMapCamera reads at the next start.
                    PreferenceHelper.setString(App.getContext(), "map_last_x",
                            target.getLongitude() + "");
                    PreferenceHelper.setString(App.getContext(), "map_last_y",
                            target.getLatitude() + "");
                    PreferenceHelper.setString(App.getContext(), "map_last_zoom_pix",
                            zoomPixel + "");

                    this.target = target;
                    this.zoomLevel = zoom;
                    this.zoomPixel = zoomPixel;
                    visibleBounds = mapView.getVisibleBounds();

                    Bounds preciseBounds = null;
                    // Screen y grows downward. The southwest y is replaced by the vertical middle
                    // of the zoom-out button (parent top plus its own top plus half its height),
                    // and its x moves right by one location-button width. The northeast corner
                    // moves left by one width and down by two heights. Converted back to
                    // coordinates, these corners become loadBounds.
                    android.graphics.Point southWest = mapView.toPoint(visibleBounds.southwest);
                    android.graphics.Point northEast = mapView.toPoint(visibleBounds.northeast);
                    // 去掉被缩放按钮和定位按钮遮挡的区域
                    southWest.y = new android.graphics.Point(0, ((ViewGroup) zoomInButton.getParent()).getTop()).y + zoomOutButton.getTop() + zoomOutButton.getHeight() / 2;
                    southWest.x += myLocationWidth;

                    northEast.x -= myLocationWidth;
                    northEast.y += myLocationHeight * 2;
                    GeoPoint southWestPoint = mapView.pointToGeo(southWest);
                    GeoPoint northEastPoint = mapView.pointToGeo(northEast);
                    preciseBounds = new Bounds(southWestPoint, northEastPoint);
                    loadBounds = preciseBounds;
                    requestTopics();


                }
            }
        }
    }


    /**
     * A logged-out user gets the login dialog instead of the topic screen.
     */
    @Override
    public void onInfoWindowClick(TopicMarker marker) {
        if (!AppState.getInstance().isLoggedIn()) {
            new LoginDialog().show(getActivity(), null);
            return;
        }

        Intent intent = new Intent(getActivity(), ViewTopicActivity.class);
        intent.putExtra("tid", marker.getTopic().getTid());
        startActivity(intent);
    }


    public void setMapListener(IndexedPointListener mapListener) {
        this.mapListener = mapListener;
    }

    /**
     * Shows one topic at two levels below maximum zoom, with its marker and info window, and then
     * re-runs the last stored tiny request.
     */
    public void focusTopic(TopicLite lite) {
        mapView.clearMarkers();
        final TopicMarker marker = new TopicMarker(lite);
        zoomLevel = mapView.getMaxZoom() - 2;
        target = new GeoPoint(lite.getLon(), lite.getLat());
        mapView.moveCamera(target, zoomLevel, false);
        marker.setLevel(4);
        mapView.addItem(marker);
        // Raised for 500 ms so onCameraChange ignores this camera move and keeps the marker just
        // added.
        refreshing = true;
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                refreshing = false;
            }
        }, 500);
        // The info window opens 100 ms later, after the marker has been added.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mapView.showInfoWindow(marker);
            }
        }, 100);
        FileLogger.logDebug(this.tag, "refresh force ");
        // Runs only when a stored request exists. The stored request object itself gets force and
        // the current order, so force stays set on it. The loader has no handler, so its reply
        // does not reach onResponse here.
        if (AppState.getInstance().getStorage().getState() != null
                && AppState.getInstance().getStorage().getState().getRequest() != null) {
            TopicTinyListRequest listRequest = AppState.getInstance().getStorage().getState().getRequest();
            listRequest.setForce(true);
            listRequest.setOrder_by(orderBy.value);
            if (tinyListLoader != null) {
                tinyListLoader.cancel();
            }
            tinyListLoader = new TopicTinyLoader(listRequest, null);
            tinyListLoader.execute();
        }
    }

    /**
     * Switches permanently to SHOW_TOPIC_MARKER and shows the topic at maximum zoom. Nothing in
     * this class switches the mode back. With addMarker it also hides the refresh and location
     * controls and disables scrolling; without it, only the camera moves.
     */
    public void showTopic(TopicLite lite, boolean addMarker, boolean animate) {
        mode = MarkerMode.SHOW_TOPIC_MARKER;
        this.zoomLevel = mapView.getMaxZoom();
        target = new GeoPoint(lite.getLon(), lite.getLat());
        mapView.moveCamera(target, zoomLevel, animate);
        if (addMarker) {
            TopicMarker marker = new TopicMarker(lite);
            marker.setLevel(4);
            this.mapView.addItem(marker);
            hideRefreshViews();
            hideMyLocationButton();
            mapView.setScrollEnabled(false);

        }

    }


    /**
     * Without a fix, it centres on target only after a camera change has recorded visibleBounds.
     * With neither a fix nor recorded bounds, only the mode and the controls change. keepState
     * puts false in the third moveCamera slot.
     */
    public void selectLocation(boolean keepState) {
        mode = MarkerMode.SELECT_LOCATION;
        mapView.setScrollEnabled(false);
        mapView.setGesturesEnabled(false);
        hideRefreshViews();
        hideZoomButtons();
        if (myLocation != null) {
            mapView.moveTo(myLocation, !mapTouched);
            mapView.reverseGeocode(myLocation, mapListener);
            zoomLevel = mapView.getMaxZoom() + 0;
            mapView.moveCamera(myLocation, zoomLevel,
                    keepState ? false : true);
        } else if (this.visibleBounds != null) {
            mapView.reverseGeocode(target, mapListener);
            zoomLevel = mapView.getMaxZoom() + 0;
            mapView.moveCamera(target, zoomLevel,
                    keepState ? false : true);
        }

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FileLogger.logVerbose(tag, "onSaveInstanceState");
        // Needs mapView, which initMap creates.
        mapView.saveState(outState);
    }

    /**
     * Counts as at the location when both axes differ by less than 0.00001 degrees, about 1.1 m of
     * latitude. The icon and atMyLocation change together.
     */
    public void updateMyLocationIcon(GeoPoint source) {
        atMyLocation = false;
        if (myLocation != null && Math.abs(myLocation.getLongitude() - source.getLongitude()) < 0.00001 && Math.abs(myLocation.getLatitude() - source.getLatitude()) < 0.00001) {
            myLocationIcon.setImageResource(R.drawable.my_loction2);
            atMyLocation = true;
        } else {
            myLocationIcon.setImageResource(R.drawable.my_loction1);
        }
    }


    @Override
    public boolean onMarkerClick(TopicMarker marker) {
        FileLogger.logDebug(tag, "onMarkerClick:" + marker);
        // Only NORMAL mode opens the window; the method returns false in every mode.
        if (mode == MarkerMode.NORMAL) {
            mapView.showInfoWindow(marker);
        }
        return false;
    }

    /**
     * Builds a box around a location that reaches 1.5 visible spans each way, so it is three spans
     * wide and tall. With a longitude span of 0.01, the box is 0.03 wide. It is built only at
     * maximum zoom. expandedBounds is assigned nowhere else, so once set it is returned for every
     * later location. It returns null for a null location or any other zoom.
     */
    public Bounds expandBounds(GeoPoint location) {
        if (location != null) {
            pendingPoint = location;
            if (expandedBounds != null) {
                return expandedBounds;
            }
            if (zoomLevel == mapView.getMaxZoom() + 0) {

                GeoPoint southWest = new GeoPoint(location.getLongitude(), location.getLatitude());
                GeoPoint northEast = new GeoPoint(location.getLongitude(), location.getLatitude());
                Bounds bounds = mapView.getVisibleBounds();
                double lambdaToLng = (bounds.northeast.getLongitude() - bounds.southwest.getLongitude());
                double lambdaToLat = (bounds.northeast.getLatitude() - bounds.southwest.getLatitude());
                southWest.setLatitude(southWest.getLatitude() - lambdaToLat * 1.5);
                southWest.setLongitude(southWest.getLongitude() - lambdaToLng * 1.5);
                northEast.setLatitude(northEast.getLatitude() + lambdaToLat * 1.5);
                northEast.setLongitude(northEast.getLongitude() + lambdaToLng * 1.5);
                expandedBounds = new Bounds(southWest, northEast);
                expandTime = System.currentTimeMillis();
                return expandedBounds;
            }
        }
        return null;

    }


    @Override
    public void onViewStateSaved(Bundle outState) {
        super.onViewStateSaved(outState);
        FileLogger.logVerbose(tag, "onSaveInstanceState");
    }

    @Override
    public void onInfoWindowOpen(TopicMarker marker) {

    }

    /**
     * Stores the location without the upload, events or camera moves of onLocationChanged, and
     * tries to build expandedBounds.
     */
    public void setMyLocation(GeoPoint location) {
        this.myLocation = location;
        expandBounds(location);

    }

    @Override
    public void onInfoWindowClose(TopicMarker marker) {

    }

    @Override
    public void onPause() {
        super.onPause();
        FileLogger.logVerbose(tag, "onPause");


        mapView.onPause();

    }

    @Override
    public void onMarkerInfoClose(TopicMarker marker) {

    }


    @Override
    public void onResume() {
        super.onResume();
        // GPS follows the gps_on preference and is always off on an emulator. mapView.onStart
        // pairs with mapView.onPause in onPause.
        boolean enableGPS = BuildFlags.isEmulator() ? false : PreferenceHelper.getBoolean(getActivity(), "gps_on");
        mapView.setLocationEnabled(enableGPS);
        FileLogger.logVerbose(tag, "onResume");
        // Only the field is refreshed; the map view built in initMap stays as it is.
        if (mapType != MapConfig.getMapType()) {
            mapType = MapConfig.getMapType();

        }
        mapView.onStart();
    }

    @Override
    public void hideView() {
        super.hideView();
        FileLogger.logDebug(tag, "hideView");
        // The wrapper is hidden and disabled together, and showView reverses both.
        mapWrapper.setVisibility(View.GONE);
        mapWrapper.setEnabled(false);
    }

    @Override
    public void showView() {
        super.showView();
        mapWrapper.setVisibility(View.VISIBLE);
        mapWrapper.setEnabled(true);
    }


    /**
     * Cancels the periodic re-locate, destroys the map, detaches this listener and unregisters the
     * receiver. The cast throws ClassCastException if the MapView2 implementation does not extend
     * BaseMarkerOverlay.
     */
    public void destroyMap() {
        handler.removeCallbacks(locateRunnable);
        mapView.onDestroy();
        FileLogger.logVerbose(tag, "destroyMap");
        ((BaseMarkerOverlay) mapView).removeListener(this);
        unregisterMapReceiver();
    }

    /**
     * Marks the northwest and southeast corners of loadBounds, each inset by 1/20000 of the span;
     * a span of 0.02 gives an inset of 0.000001. It needs loadBounds to be set.
     */
    public void addDebugMarkers() {
        double lambdaToLng = (loadBounds.northeast.getLongitude() - loadBounds.southwest.getLongitude());
        double lambdaToLat = (loadBounds.northeast.getLatitude() - loadBounds.southwest.getLatitude());

        TopicMarker marker = new TopicMarker(null);
        marker.setPosition(new GeoPoint(loadBounds.southwest.getLongitude() + lambdaToLng / 20000, loadBounds.northeast.getLatitude() - lambdaToLat / 20000));
        marker.setLevel(6);
        mapView.addItem(marker);
        TopicMarker marker1 = new TopicMarker(null);
        marker1.setLevel(6);
        marker1.setPosition(new GeoPoint(loadBounds.northeast.getLongitude() - lambdaToLng / 20000, loadBounds.southwest.getLatitude() + lambdaToLat / 20000));
        mapView.addItem(marker1);
    }

    /**
     * Marks the two corners of the first section in the last tiny reply, and does nothing when
     * there is no reply or no section.
     */
    public void addSectionMarkers() {
        if (topicListResponse == null || topicListResponse.getSectionTopics() == null
                || topicListResponse.getSectionTopics().size() == 0) {
            return;
        }
        TopicTinyHolder sectionTopic = topicListResponse.getSectionTopics().get(0);
        TopicMarker marker = new TopicMarker(null);
        marker.setLevel(6);
        marker.setPosition(new GeoPoint(sectionTopic.getLon1(), sectionTopic.getLat1()));
        mapView.addItem(marker);

        TopicMarker marker1 = new TopicMarker(null);
        marker1.setLevel(6);
        marker1.setPosition(new GeoPoint(sectionTopic.getLon2(), sectionTopic.getLat2()));
        mapView.addItem(marker1);
    }

    public void hideZoomButtons() {
        zoomLayout.setVisibility(View.GONE);
    }

    public void hideRefreshViews() {
        refreshRoot.setVisibility(View.GONE);
        refreshButton.setVisibility(View.GONE);
    }

    public void hideMyLocationButton() {
        myLocationRoot.setVisibility(View.GONE);
    }

    public MapView2 getMapView() {
        return mapView;
    }

    public boolean isSelectLocationMode() {
        return mode == MarkerMode.SELECT_LOCATION;
    }

    public String getLogTag() {
        return tag;
    }

    public GeoPoint getMyLocation() {
        return myLocation;
    }

    public GeoPoint getClickedPoint() {
        return clickedPoint;
    }

    public GeoPoint getTarget() {
        return target;
    }

    public double getZoomLevel() {
        return zoomLevel;
    }

    @Override
    public void onClick(View v) {

        if (refreshButton == v || refreshRoot == v) {
            reloadTopics();
        } else if (v == myLocationRoot) {
            handler.removeCallbacks(locateRunnable);
            mapView.locateMyLocation((FragmentActivity) getActivity(), 1000, this);
            if (myLocation != null) {
                // Pressed while already centred on the location, the button zooms to three levels
                // below maximum: with a maximum of 20 and a zoom of 12, it goes to 17. If the
                // camera is not centred, or the zoom is at least 17, the zoom is kept and only the
                // centre moves.
                if (atMyLocation && zoomLevel < mapView.getMaxZoom() - 3) {
                    zoomLevel = mapView.getMaxZoom() - 3;
                    if (MapFragment.this.mode == MarkerMode.NORMAL) {
                        PreferenceHelper.setString(App.getContext(), "map_last_zoom", zoomLevel + "");
                    }
                }
                mapView.moveCamera(myLocation, zoomLevel,
                        mode != MarkerMode.SELECT_LOCATION);

            } else {
                FileLogger.logWarn(tag, "myLocation is null!");
            }

        } else if (zoomInButton == v) {
            zoomIn();
        } else if (zoomOutButton == v) {
            zoomOut();
        }
    }

    /**
     * Fallback centre when no saved camera can be read, given longitude first like every other
     * two-argument GeoPoint here.
     */
    final GeoPoint defaultCenter = new GeoPoint(113.691476, 31.405063);
    /**
     * Zoom used at startup, on the first fix in NORMAL mode, and in the fallback camera.
     */
    final int initialZoom = 3;

    /**
     * Re-evaluates the activity banner when the activity_list_got event arrives.
     */
    @Subscriber(tag = "activity_list_got")
    void onEventActivityListGot() {
        updateActivityEntry();
    }

}
