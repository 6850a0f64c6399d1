/*
 * Hosts four tab screens (topics map, activity list, messages, profile) inside one FrameLayout,
 * creating each fragment by hand and forwarding its lifecycle from the activity's own callbacks.
 * Indicator clicks and notification intents go through switchTab, which marks the indicator and
 * tells each fragment whether it was selected; tabFragments and tabIndicators share the same index
 * order. A broadcast receiver registered between onStart and onStop, plus EventBus subscribers,
 * keep the messages list and unread dot current, and login or logout events switch the messages
 * and profile screens. A topic created in NewTopicActivity comes back through onActivityResult and
 * is shown on the map tab.
 */
package net.bravilix.witness.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;

import com.fenlevo.utils.FileLogger;
import com.fenlevo.utils.annotation.BindView;
import com.fenlevo.utils.annotation.LayoutRes;

import net.bravilix.witness.R;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.geo.GeoPoint;
import net.bravilix.witness.protocol.json_obj.TopicLite;
import net.bravilix.witness.protocol.json_obj.TopicLite1;
import net.bravilix.witness.protocol.json_obj.UserInfo;
import net.bravilix.witness.ui.base.BaseActivity;
import net.bravilix.witness.ui.base.BaseFragment2;
import net.bravilix.witness.ui.discussion.ActivityListFragment;
import net.bravilix.witness.ui.discussion.TopicsFragment;
import net.bravilix.witness.ui.dialogs.LoginDialog;
import net.bravilix.witness.ui.usercenter.RecentMessageFragment;
import net.bravilix.witness.ui.usercenter.UserCenterFragment;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

@LayoutRes(layoutId = R.layout.activity_main)
public class MainActivity extends BaseActivity implements OnPageChangeListener, OnClickListener {

    /**
     * Starts at 1 rather than 0 so the switchTab(0, true) call in initViews passes the same-tab
     * check; after that it holds the index last passed to setSelectedTab.
     */
    public int currentTab = 1;
    /**
     * 切换tab
     *
     * @param tab
     */
    private void switchTab(int tab, boolean forced) {

        // Reselecting the current tab does nothing, so no fragment gets a repeated onTabSelected
        // call.
        if (tab != this.currentTab) {

            setSelectedTab(tab);
            // Indices follow tabFragments: 0 map, 1 activity list, 2 messages, 3 profile. Index 0
            // is never sent onTabUnselected, so going from the map to tab 2 calls onTabSelected on
            // 2 and onTabUnselected on 1 and 3 only.
            for (int i = 0; i < tabFragments.length; i++) {
                if (i == tab) {

                    tabFragments[i].onTabSelected();
                } else if (i != 0) {
                    tabFragments[i].onTabUnselected();
                }
            }
        }
    }

    /**
     * A from extra equal to notification opens tab 1; any other or missing value leaves the tab as
     * it is. Called from initViews for the launch intent and from onNewIntent for later ones.
     */
    private void handleIntent(Intent intent) {

        String extra = intent.getStringExtra("from");
        FileLogger.logWarn("MainActivity", "from:" + extra);
        if (TextUtils.equals(extra, "notification")) {
            switchTab(1, false);
        }
    }

    /**
     * Marks only the given index as selected and records it in currentTab; no fragment is notified
     * here.
     */
    private void setSelectedTab(int tab) {

        for (int i = 0; i < tabIndicators.length; i++) {
            if (i == tab) {
                tabIndicators[i].setSelected(true);
            } else {
                tabIndicators[i].setSelected(false);
            }
        }
        currentTab = tab;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Page changes only move the indicator highlight; fragments get no onTabSelected call from
     * this path.
     */
    @Override
    public void onPageSelected(int position) {

        setSelectedTab(position);
    }

    /**
     * Filled in initViews with the map, activity, messages and profile indicators, in the same
     * order as tabFragments.
     */
    View[] tabIndicators = new View[4];

    TopicsFragment mapFragment;
    public ActivityListFragment activityFragment;//活动
    public UserCenterFragment profileFragment;
    public RecentMessageFragment messagesFragment;
    /**
     * Holds the four fragments in tab order; one index selects both a fragment here and its
     * indicator in tabIndicators.
     */
    BaseFragment2[] tabFragments = new BaseFragment2[4];
    @BindView(viewId = R.id.content)
    FrameLayout contentContainer;

    @BindView(viewId = R.id.new_message_dot)
    View newMessageDot;

    /**
     * Non-null only while registered, so it doubles as the registration flag for the register and
     * unregister methods.
     */
    BroadcastReceiver messageReceiver;
    @BindView(viewId = R.id.new_topic_indicator)
    View newTopicIndicator;
    @Override
    protected void initViews() {

        super.initViews();


        // The indicators must be found before switchTab runs below, because setSelectedTab walks
        // this array.
        tabIndicators[0] = findViewById(R.id.map_indicator);
        tabIndicators[1] = findViewById(R.id.activity_indicator);
        tabIndicators[2] = findViewById(R.id.messages_indicator);
        tabIndicators[3] = findViewById(R.id.profile_indicator);

        for (int i = 0; i < tabIndicators.length; i++) {
            View v = tabIndicators[i];
            v.setOnClickListener(this);
            v.setSelected(false);


        }
        newTopicIndicator.setOnClickListener(this);

        // No fragment manager is used: the activity calls onAttach and onCreateView itself and
        // stacks every content view in contentContainer, so each fragment's later lifecycle calls
        // also have to come from this activity.
        mapFragment = new TopicsFragment();
        activityFragment = new ActivityListFragment();
        profileFragment = new UserCenterFragment();
        messagesFragment = new RecentMessageFragment();
        mapFragment.onAttach(this);
        activityFragment.onAttach(this);
        profileFragment.onAttach(this);
        messagesFragment.onAttach(this);


        mapFragment.onCreateView(getLayoutInflater(), null, null);
        activityFragment.onCreateView(getLayoutInflater(), null, null);
        messagesFragment.onCreateView(getLayoutInflater(), null, null);
        profileFragment.onCreateView(getLayoutInflater(), null, null);
        contentContainer.addView(mapFragment.getContentView());
        contentContainer.addView(activityFragment.getContentView());
        contentContainer.addView(messagesFragment.getContentView());
        contentContainer.addView(profileFragment.getContentView());
        // The array must be filled before switchTab(0, true), which calls onTabSelected or
        // onTabUnselected on slots 1 to 3.
        tabFragments[0] = mapFragment;
        tabFragments[1] = activityFragment;
        tabFragments[2] = messagesFragment;
        tabFragments[3] = profileFragment;
        switchTab(0, true);

        // Runs after the map tab is selected, so a launch from a notification ends on tab 1.
        handleIntent(getIntent());
    }

    /**
     * The null check prevents a second registration; onStart registers and onStop unregisters, so
     * broadcasts are handled only while the activity is started.
     */
    public void registerMessageReceiver() {

        if (messageReceiver == null) {
            messageReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // message_sent only refreshes the list; message_received and message_readed
                    // reload it and recompute the unread dot.
                    if (TextUtils.equals("message_sent", intent.getAction())) {
                        if (messagesFragment != null) {
                            // refresh
                            messagesFragment.refreshList();
                        }
                    } else if (TextUtils.equals("message_received", intent.getAction())) {
                        // fetch list
                        if (messagesFragment != null) {
                            messagesFragment.reloadList();
                        }
                        updateMessageDot();
                    } else if (TextUtils.equals("message_readed", intent.getAction())) {
                        if (messagesFragment != null) {
                            messagesFragment.reloadList();
                        }
                        updateMessageDot();
                    }
                }
            };

            IntentFilter myfilter = new IntentFilter();
            myfilter.addAction("message_received");
            myfilter.addAction("message_sent");
            myfilter.addAction("message_readed");
            registerReceiver(messageReceiver, myfilter);
        }

    }

    public void unregisterMessageReceiver() {
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
            // Cleared so the next onStart registers a fresh receiver.
            messageReceiver = null;
        }
    }

    Dialog dialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 2012 is the request code onClick uses for NewTopicActivity, and a missing tid extra
            // gives -1. Other successful results go to profileFragment; results other than
            // RESULT_OK are dropped.
            if (requestCode == 2012) {
                if (data != null) {
                     long tid = data.getLongExtra("tid", -1);
                    onNewTopicCreated(tid);
                }
            } else {
                FileLogger.logDebug("MainActivity", "onActivityResult" + requestCode
                        + "," + resultCode);
                profileFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void onNewTopicCreated(long tid) {
        // Looks up the cached topic by id; when nothing is cached for tid, the map and current tab
        // stay unchanged.
        TopicLite1 topic = (TopicLite1)AppState.getInstance().getStorage().getTopicCache().get(tid);
        if (topic != null) {
            // Copies the cached fields into a TopicLite for the map with hot set to 1, then shows
            // it, switches to tab 0 and sets map mode 0.
            TopicLite tl = new TopicLite();
            tl.setTid(topic.getTid());
            tl.setNickname(topic.getNickname());
            tl.setPostTime(topic.getPostTime());
            tl.setTitle(topic.getTitle());
            tl.setCover(topic.getCover());
            tl.setLocation(topic.getLocation());
            tl.setHot(1);// set topic to hot
            tl.setLatE6(topic.getLatE6());
            tl.setLonE6(topic.getLonE6());
            tl.setStatus(topic.getStatus());
            tl.setAid(topic.getAid());

            mapFragment.showNewTopic(tl);
            switchTab(0, false);
            mapFragment.setMode(0, false);
        }
    }
    @Override
    public void onBackPressed() {
        // Back sends the task to the background instead of finishing, so the activity and its
        // hand-made fragments stay alive; FileLogger.enqueue is then called with main.
        moveTaskToBack(true);
        FileLogger.enqueue("main");
    }

    @Override
    public void onClick(View v) {

        if (tabIndicators[0] == v) {
            switchTab(0, false);
        } else if (tabIndicators[1] == v) {
            switchTab(1, false);
        } else if (tabIndicators[2] == v) {
            switchTab(2, false);
        } else if (tabIndicators[3] == v) {
            switchTab(3, false);
        } else if (newTopicIndicator == v) {
            // Posting needs a login. User status 1 and 2 get the temporary and permanent ban
            // messages; any other status opens NewTopicActivity.
            if (AppState.getInstance().isLoggedIn()) {

                UserInfo userInfo = AppState.getInstance().getUserInfo();
                if (userInfo.getStatus() == 1) {
                    showToast(R.string.you_have_been_forbidden_temp);
                } else if (userInfo.getStatus() == 2) {
                    showToast(R.string.you_have_been_forbidden_forever);
                } else {

                    Intent intent = new Intent(this, NewTopicActivity.class);
                    // The current map location is sent as myLocationLat and myLocationLon only
                    // when known; otherwise both extras are left out.
                    GeoPoint myLocation = mapFragment.getMapFragment().getMyLocation();
                    if (myLocation != null) {
                        intent.putExtra("myLocationLat", myLocation.getLatitude());
                        intent.putExtra("myLocationLon", myLocation.getLongitude());
                    }
                    // Request code 2012 routes the result to onNewTopicCreated.
                    startActivityForResult(intent, 2012);
                }
            } else {
                new LoginDialog().show(this, null);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // EventBus registration is skipped when the activity is already finishing after
        // super.onCreate.
        if (!isFinishing()) {
            EventBus.getDefault().register(this);
            FileLogger.logDebug("MainActivity", "create tid:" + getIntent().getLongExtra("tid", 0));
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (profileFragment != null) {
            profileFragment.unregisterEvents();
        }
        if (mapFragment != null) {
            mapFragment.refreshMap();
        }
    }

    /**
     * Fired under the login tag; both screens switch to their logged-in state, and the logout
     * handler below does the reverse.
     */
    @Subscriber(tag = "login")
    public void onEventLogin() {
        messagesFragment.loadLoggedIn();
        profileFragment.switchToState(true);
    }

    @Subscriber(tag = "logout")
    public void onEventLogout() {
        messagesFragment.loadLoggedOut();
        profileFragment.switchToState(false);
    }

    @Subscriber(tag = "message_readed")
    public void onEventMessageRead() {
        updateMessageDot();
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        handleIntent(intent);
    }

    @Override
    protected void onPause() {

        super.onPause();
        // mapFragment is null only before initViews runs; the other fragments are created
        // alongside it, so this one check covers them as well.
        if (mapFragment != null) {
            mapFragment.onPause();
            profileFragment.onPause();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
        if (mapFragment != null) {
            mapFragment.onRestoreInstanceState(savedInstanceState);
            profileFragment.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        updateMessageDot();
        if (mapFragment != null) {
            mapFragment.onResume();
            messagesFragment.onResume();
            profileFragment.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        if (mapFragment != null) {
            mapFragment.onSaveInstanceState(outState);
            profileFragment.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onStart() {

        super.onStart();

        registerMessageReceiver();
    }

    @Override
    protected void onStop() {

        super.onStop();

        unregisterMessageReceiver();

        // A dialog still showing when the activity stops is dismissed and its reference dropped.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void startActivity(Intent intent) {

        // Below API 19 the base class's legacy start method is used; startActivityForResult below
        // splits the same way.
        if (Build.VERSION.SDK_INT < 19)
            super.startActivityLegacy(intent);
        else
            super.startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {

        if (Build.VERSION.SDK_INT < 19)
            super.startActivityForResultLegacy(intent, requestCode);
        else
            super.startActivityForResult(intent, requestCode);
    }

    /**
     * Hides the dot when the cached unread count is zero and shows it for any other count; the
     * null check skips the update when the view is not bound.
     */
    public void updateMessageDot() {
        if (newMessageDot != null)
            if (AppState.getInstance().getCacheState().getUnreadCount() == 0) {
                newMessageDot.setVisibility(View.GONE);
            } else {
                newMessageDot.setVisibility(View.VISIBLE);
            }
    }

}
