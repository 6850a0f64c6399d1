/*
 * Runs the user-center tab. Through switchToState it swaps the content container between a login
 * banner for logged-out users and a UserCenterList for logged-in users. onResume compares the view
 * being shown with AppState and switches when they differ; otherwise it pushes the user info to
 * the list when its last-update value has changed. While logged in, a broadcast receiver handles
 * the event and logout actions. A pull on the list sends an alive-check request whose reply goes
 * to dataCallback. A one-time cover tip dialog may also appear. The title buttons open the
 * notification center and settings.
 */
package net.bravilix.witness.ui.usercenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenlevo.utils.FileLogger;
import com.fenlevo.utils.annotation.BindView;
import com.fenlevo.utils.annotation.LayoutRes;
import com.fenlevo.utils.helper.DensityUtil;

import net.bravilix.witness.BuildFlags;
import net.bravilix.witness.App;
import net.bravilix.witness.R;
import net.bravilix.witness.data.ResponseHandler;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.data.manager.NotificationListener;
import net.bravilix.witness.data.message.NetworkTask;
import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.AliveCheckRequest;
import net.bravilix.witness.protocol.bean.AliveCheckResponse;
import net.bravilix.witness.protocol.json_obj.UserInfo;
import net.bravilix.witness.ui.activity.MainActivity;
import net.bravilix.witness.ui.activity.NotificationCenterActivity;
import net.bravilix.witness.ui.activity.settings.SettingsActivity;
import net.bravilix.witness.ui.base.BaseFragment2;
import net.bravilix.witness.ui.cover.CoverTipDialog;
import net.bravilix.witness.ui.views.PullListener;
import net.bravilix.witness.util.PreferenceHelper;
import net.bravilix.witness.util.ToastHelper;

/**
 * Shows the login banner (loginBanner) when logged out and the user list (listView) when logged in.
 * After switchToState exactly one of them is non-null.
 */
@LayoutRes(layoutId = R.layout.fragment_user_center)
public class UserCenterFragment extends BaseFragment2 implements OnClickListener {
    @BindView(viewId = R.id.title_text)
    TextView titleText;
    @BindView(viewId = R.id.event, clickable = true)
    ImageButton eventButton;
    @BindView(viewId = R.id.events_ind)
    View eventsIndicator;
    @BindView(viewId = R.id.setting, clickable = true)
    ImageButton settingButton;

    @BindView(viewId = R.id.content)
    ViewGroup contentView;

    LoginRegisterBanner loginBanner;
    UserCenterList listView;

    UserInfo userInfo;
    BroadcastReceiver eventReceiver;

    boolean loggedIn = false;

    private void bindTitleClick() {
        this.titleText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Unboxing null on purpose to force a crash
                Boolean value = false;
                value = null;
                if (value) {
                    FileLogger.logDebug("UserCenterFragment", "not crash?");
                }
            }
        });
    }
    
    /**
     * Reads the count stored under preference key nc, defaulting to 0. When logged out, both the
     * button and the dot are hidden. When logged in, the button always shows and the dot shows
     * only for a positive count, so 3 shows it and 0 hides it.
     */
    final void updateEventIndicator(){
        
        int showNumber = PreferenceHelper.getInt(getActivity(), "nc", 0);
        
        if(!AppState.getInstance().isLoggedIn()){
            eventsIndicator.setVisibility(View.GONE);
            eventButton.setVisibility(View.GONE);
        }else if(showNumber > 0){
            eventsIndicator.setVisibility(View.VISIBLE);
            eventButton.setVisibility(View.VISIBLE);
        }else{
            eventsIndicator.setVisibility(View.GONE);
            eventButton.setVisibility(View.VISIBLE);
        }
        
    }

    /**
     * Shows the tip at most once per process through the coverTipShown flag, and only when the
     * host is on tab 3 and the user has no cover. It sets that flag and preference key ssct before
     * showing, so a second call does nothing. The host must be a MainActivity.
     */
    private void showCoverTip() {

        userInfo = AppState.getInstance().getUserInfo();

        if (!AppState.getInstance().appInitializer.coverTipShown) {
            if (((MainActivity) getActivity()).currentTab == 3 && userInfo != null
                    && TextUtils.isEmpty(userInfo.getCover())) {
                AppState.getInstance().appInitializer.coverTipShown = true;
                PreferenceHelper.putBoolean(getActivity().getBaseContext(),
                        "ssct", true);

                CoverTipDialog dialog = new CoverTipDialog(getActivity());
                // Integer division truncates at each step: on a 1080-pixel-wide screen,
                // 1080*56/100 gives 604, which is halved to 302. The 45 and 15 terms are added
                // through DensityUtil.dpToPx.
                int coverHeight = getResources().getDisplayMetrics().widthPixels * 56 / 100 / 2;
                int displayHeight = DensityUtil.dpToPx(getActivity().getBaseContext(), 45.0F);
                int marginTop = DensityUtil.dpToPx(getActivity().getBaseContext(), 15.0F);

                dialog.setHeight(coverHeight + displayHeight + marginTop);

                dialog.show();
            }
        }
    }

    @Override
    protected void init() {
        super.init();
        // loggedIn is recorded only here; the rest of the class asks AppState directly. The title
        // click is bound only in debug builds.
        loggedIn = AppState.getInstance().isLoggedIn();
        switchToState(AppState.getInstance().isLoggedIn());
        if (BuildFlags.isDebug()) {
            bindTitleClick();
        }
    }

    /**
     * A RESULT_OK for request code 2008 or 2009 switches to the logged-in view without rechecking
     * AppState.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FileLogger.logDebug("UserCenterFragment", "onActivityResult req:" + requestCode + ",res:" + resultCode);
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == 2008 || requestCode == 2009){
                switchToState(true);
            }
        }
    }

    /**
     * Logged in: the receiver is re-registered, the indicator is updated, the container is
     * cleared, any banner stops scrolling and is dropped, and a new UserCenterList is built from
     * AppState's user with forceShow on. Logged out: the title buttons are hidden, the container
     * gets a new banner and the receiver is removed.
     */
    public void switchToState(boolean logedin) {
        FileLogger.logDebug("UserCenterFragment", "switchToState:" + logedin);
        if (logedin) {
            registerEvents();
            updateEventIndicator();

            UserInfo user = AppState.getInstance().getUserInfo();
            contentView.removeAllViews();
            if (loginBanner != null) {
                loginBanner.stopScroll();
            }
            loginBanner = null;
            listView = new UserCenterList(getActivity(), getLayoutInflater(getArguments()),
                    contentView, user);
            listView.setForceShow(true);
            // A pull sends an alive-check request, and dataCallback resets the header when the
            // reply comes. onLoadMore does nothing.
            listView.listView.setOnRefreshListener(new PullListener() {
                
                @Override
                public void onRefresh() {
                    AliveCheckRequest aliveCheck = new AliveCheckRequest();
                    NetworkTask networkTask = new NetworkTask(ServerConfig.getUrlAliveCheck(), aliveCheck,
                            AliveCheckResponse.class, dataCallback);
                    networkTask.execute();
                }
                
                @Override
                public void onLoadMore() {
                    
                }
            });

        } else {
            // Resetting to 0 makes the next logged-in user info count as changed in onResume.
            lastUpdate = 0;
            userInfo = null;
            eventButton.setVisibility(View.GONE);
            eventsIndicator.setVisibility(View.GONE);
            contentView.removeAllViews();
            listView = null;
            loginBanner = new LoginRegisterBanner(getActivity(), getLayoutInflater(getArguments()),
                    contentView);
            unregisterEvents();
        }

        rootView.requestLayout();
    }

    @Override
    protected void onViewCreated() {
        updateEventIndicator();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (loginBanner != null) {
            loginBanner.stopScroll();
        }
    }

    /**
     * Last-update value of the user info most recently pushed to the list. 0 means none.
     */
    long lastUpdate = 0;

    /**
     * Whether listView is non-null is the state being shown; if it disagrees with AppState, the
     * view is switched. Otherwise, when logged in, the list gets the user info only if its
     * last-update value differs from the stored one. For example, stored 0 against a user value of
     * 5 pushes the info and stores 5, and the next resume with 5 logs not changed. The banner
     * resumes scrolling and the cover tip is tried afterwards.
     */
    @Override
    public void onResume() {
        FileLogger.logDebug("UserCenterFragment", "onResume1");
        super.onResume();
        boolean loggedin = AppState.getInstance().isLoggedIn();
        if ((listView != null) != loggedin) {
            switchToState(loggedin);
        } else if (loggedin) {
            userInfo = AppState.getInstance().getUserInfo();
            updateEventIndicator();
            if (userInfo != null && userInfo.getLastUpdate() != lastUpdate) {
                FileLogger.logDebug("UserCenterFragment", userInfo.getLastUpdate() + "," + lastUpdate);
                lastUpdate = userInfo.getLastUpdate();
                if (listView != null) {
                    listView.setUserInfo(userInfo);
                } else {
                    FileLogger.logError("UserCenterFragment", "view is null");
                }

            } else {
                FileLogger.logDebug("UserCenterFragment", "not changed!");
            }
        }

        if (loginBanner != null) {
            loginBanner.startScroll();
        }

        if (loggedin) {
            showCoverTip();
        } else {
            FileLogger.logDebug("UserCenterFragment", "isLoggedIn false");
        }

        FileLogger.logDebug("UserCenterFragment", "onResume");
    }

    /**
     * Tries the cover tip here as well; the coverTipShown flag keeps it to one showing.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (AppState.getInstance().isLoggedIn()) {
            showCoverTip();
        }
    }

    /**
     * Nothing runs once the logged-in list is gone. The header is reset; everything else runs only
     * while a session listener exists, and the response is cast to AliveCheckResponse.
     */
    final ResponseHandler dataCallback = new ResponseHandler() {

        @Override
        public void onResponse(int type, Object request, Object response) {

            // The header is reset before the session check, so a pull ends even when no session
            // listener exists.
            if (listView == null) {
                return;
            }
            listView.listView.resetHeader();

            NotificationListener listener = AppState.getInstance().getSession();
            if (listener != null) {
                listener.onResponse(type, request, response);
                listView.adapter.notifyDataSetChanged();

                AliveCheckResponse r = (AliveCheckResponse) response;
                // Any non-zero log status in the returned user info shows the toast, on every
                // refresh that returns it.
                if (r != null && r.getUserinfo() != null && r.getUserinfo().getLog_status() != 0) {
                    ToastHelper helper = new ToastHelper(App.getInstance());
                    helper.show("注意:日志上报已打开！谢谢您的配合");
                }

                // Runs after the session listener has handled the reply, so the list reads
                // AppState's user info only once that listener has seen it.
                if (AppState.getInstance().isLoggedIn()) {
                    listView.setUserInfo(AppState.getInstance().getUserInfo());
                }
            }
        }
    };

    /**
     * Only swaps to the logged-out view and removes the receiver; AppState is left as it is.
     */
    public void logout() {
        switchToState(false);
    }

    /**
     * "event" refreshes the indicator and "logout" switches to the logged-out view. Each call
     * replaces the receiver of the call before.
     */
    public void registerEvents() {
        unregisterEvents();
        eventReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                FileLogger.logWarn("UserCenterFragment", "onReceive" + intent);
                if (intent == null || intent.getAction() == null) {
                    return;
                }

                if (TextUtils.equals(intent.getAction(), "event")) {
                    updateEventIndicator();
                } else if (TextUtils.equals(intent.getAction(), "logout")) {
                    switchToState(false);
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("event");
        filter.addAction("logout");
        // Registered on the host activity, so it can be unregistered only while the fragment is
        // still attached to it.
        getActivity().registerReceiver(eventReceiver, filter);
    }
    
    /**
     * Opening the notification center hides the dot at once, without changing the stored nc count.
     */
    @Override
    public void onClick(View v) {

        if (v == eventButton) {
            Intent intent = new Intent(getActivity(), NotificationCenterActivity.class);
            startActivity(intent);
            eventsIndicator.setVisibility(View.GONE);

        } else if (v == settingButton) {
            Intent intent = new Intent(this.getActivity(), SettingsActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Unregisters only when both a receiver and an activity exist. The field is cleared in every
     * case, so a second call does nothing.
     */
    public void unregisterEvents() {
        if (eventReceiver != null) {
            if (getActivity() != null) {
                getActivity().unregisterReceiver(eventReceiver);
            }
        }
        eventReceiver = null;
    }
}
