/*
 * Hosts two child screens, a map and a topic list, inside one content frame and switches between
 * them with two mode buttons. init builds both children by hand, adds their views to the frame,
 * registers them on the default EventBus and applies the stored sort order. The mode field, 0 for
 * map and 1 for list, then decides which child setMode resumes and shows. Host lifecycle calls are
 * passed on to the children: save, activity-created, start and resume to both, but pause and stop
 * only to the child of the current mode. Sort choices reach both children through onSortChanged.
 */
package net.bravilix.witness.ui.discussion;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlevo.utils.FileLogger;
import com.fenlevo.utils.annotation.BindView;
import com.fenlevo.utils.annotation.LayoutRes;

import net.bravilix.witness.App;
import net.bravilix.witness.BuildFlags;
import net.bravilix.witness.R;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.data.manager.NotificationListener;
import net.bravilix.witness.common.OrderBy;
import net.bravilix.witness.protocol.json_obj.TopicLite;
import net.bravilix.witness.ui.activity.MainActivity;
import net.bravilix.witness.ui.base.BaseFragment2;
import net.bravilix.witness.ui.dialogs.AlertDialogBuilder;
import net.bravilix.witness.ui.dialogs.SortChangeListener;
import net.bravilix.witness.ui.dialogs.SortDialog;
import net.bravilix.witness.util.PreferenceHelper;

import org.simple.eventbus.EventBus;

@LayoutRes(layoutId = R.layout.fragment_topics)
public class TopicsFragment extends BaseFragment2 implements OnLongClickListener, SortChangeListener {

    @BindView(viewId = R.id.menu, clickable = true)
    View menuView;
    @BindView(viewId = R.id.indicator_bg)
    View indicatorBg;
    @BindView(viewId = R.id.app_logo)
    TextView appLogo;
    @BindView(viewId = R.id.content)
    FrameLayout contentView;

    MapFragment mapFragment;
    TopicListFragment listFragment;

    /**
     * Index into modeButtons of the selected mode. updateModeButtons reads it as the old mode
     * before overwriting it, so it must always be 0 or 1.
     */
    private int mode = 0;

    /**
     * Filled in init with the map button at 0 and the list button at 1, matching the mode values.
     */
    Button[] modeButtons = new Button[2];

    OnClickListener modeClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
        }

    };

    /**
     * Deselects the button of the old mode through this.mode before selecting the new one. It also
     * switches the indicator between its left and right drawables. A -2 pixel margin on the inner
     * edge of the unselected button makes the pair overlap by two pixels: for mode 0 the list
     * button gets left margin -2, and for mode 1 the map button gets right margin -2.
     */
    private void updateModeButtons(int mode) {
        modeButtons[this.mode].setSelected(false);
        modeButtons[mode].setSelected(true);

        RelativeLayout.LayoutParams lp1 = (android.widget.RelativeLayout.LayoutParams) modeButtons[0]
                .getLayoutParams();
        RelativeLayout.LayoutParams lp2 = (android.widget.RelativeLayout.LayoutParams) modeButtons[1]
                .getLayoutParams();

        int[] bg = new int[] { R.drawable.home_mode_left, R.drawable.home_mode_right };
        indicatorBg.setBackgroundResource(bg[mode]);

        if (mode == 0) {
            lp1.setMargins(0, 0, 0, 0);
            lp2.setMargins(-2, 0, 0, 0);
        } else {
            lp1.setMargins(0, 0, -2, 0);
            lp2.setMargins(0, 0, 0, 0);
        }

        // Margins changed on existing params apply only after a new layout pass, so both buttons
        // request one.
        modeButtons[0].requestLayout();
        modeButtons[1].requestLayout();

        this.mode = mode;
    }

    /**
     * Marks whether the map is the current mode and hands the dialog the map child. This fragment
     * is registered as its SortChangeListener.
     */
    private void showSortDialog() {
        SortDialog dialog = new SortDialog(getActivity());
        dialog.setSortChangeListener(this);
        dialog.setMapMode(mode == 0);
        dialog.setMapFragment(mapFragment);
        dialog.show();
    }

    /**
     * Does anything only in debug builds, where a long click on the logo opens it. Item 0 asks the
     * map child to add section markers. Item 1 clears the session listener in AppState and calls
     * logout on the host's profileFragment, which needs the host to be a MainActivity.
     */
    private void showTestDialog() {
        if (BuildFlags.isDebug()) {
            AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(getActivity());

            dialogBuilder.setTitle("测试选项");
            dialogBuilder.setItems(new String[] { "显示加载数据范围", "登出" }, 0,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (which == 0) {
                                mapFragment.addSectionMarkers();
                            } else if (which == 1) {
                                AppState.getInstance().setSession((NotificationListener) null);
                                ((MainActivity) getActivity()).profileFragment.logout();
                            }
                        }
                    });

            dialogBuilder.show();
        }

    }

    @Override
    protected void init() {
        modeButtons[0] = (Button) rootView.findViewById(R.id.map_mode);
        modeButtons[1] = (Button) rootView.findViewById(R.id.list_mode);

        // Each mode button gets this fragment as its click listener and starts deselected.
        // updateModeButtons selects the right one.
        for (int i = 0; i < modeButtons.length; i++) {
            Button button = modeButtons[i];
            button.setOnClickListener(this);
            button.setSelected(false);
        }

        if (BuildFlags.isDebug()) {
            appLogo.setOnLongClickListener(this);
        }

        // The children are not added through a fragment manager. Each is created, given the
        // activity and inflated by hand, and only the map child gets onCreate and
        // registerMapReceiver. The map view is added first, so the list view is drawn above it in
        // the frame.
        mapFragment = new MapFragment();
        mapFragment.setContext(getActivity());
        mapFragment.onCreate(null);
        mapFragment.createView(getLayoutInflater(), null, null);
        mapFragment.registerMapReceiver();
        contentView.addView(mapFragment.getView());

        listFragment = new TopicListFragment();
        listFragment.setContext(getActivity());
        listFragment.createView(getLayoutInflater(), null, null);
        contentView.addView(listFragment.getView());

        // From here on both children receive events from the default EventBus.
        EventBus.getDefault().register(listFragment);
        EventBus.getDefault().register(mapFragment);

        // mode is still 0 here, so this selects the map button, resumes the map child and hides
        // the list.
        setMode(mode, true);

        setMode(mode, true);

        // When no order has been saved, the stored index comes back as -1. OrderBy.fromValue
        // converts it, and onSortChanged passes the result to both children.
        int index = PreferenceHelper.getInt(App.getInstance(), "sort_order", -1);
        OrderBy order = OrderBy.fromValue(index);
        onSortChanged(order);
    }

    /**
     * Updates the buttons, then resumes the child of the new mode and pauses the other.
     */
    public void setMode(int newmode, boolean forcerefresh) {
        updateModeButtons(newmode);
        if (newmode == 0) {
            mapFragment.onResume();
            listFragment.onPause();
            listFragment.hideView();
            mapFragment.showView();
        } else {
            mapFragment.onPause();
            listFragment.onResume();
            mapFragment.hideView();
            listFragment.showView();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSortChanged(OrderBy order) {
        FileLogger.logDebug("TopicsFragment", "sort order :" + order);
        mapFragment.setOrderBy(order);
        listFragment.setSortOrder(order);
    }

    /**
     * Goes to the map child only, whatever the current mode.
     */
    public void showNewTopic(TopicLite topic) {
        mapFragment.focusTopic(topic);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both children write into the host's Bundle, so keys saved by one must not clash with
        // keys saved by the other.
        mapFragment.onSaveInstanceState(outState);
        listFragment.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mapFragment.onActivityCreated(savedInstanceState);
        listFragment.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mapFragment.onStart();
        listFragment.onStart();
    }

    /**
     * Resumes both children whatever the mode, while onPause and onStop reach only the child of
     * the current mode.
     */
    @Override
    public void onResume() {
        super.onResume();

        mapFragment.onResume();
        listFragment.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mode == 0) {
            mapFragment.onPause();
        } else {
            listFragment.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mode == 0) {
            mapFragment.onStop();
        } else {
            listFragment.onStop();
        }
    }

    /**
     * Calls destroyMap on the map child and does nothing else.
     */
    public void refreshMap() {
        mapFragment.destroyMap();
    }

    public MapFragment getMapFragment() {
        return mapFragment;
    }

    /**
     * Matches the mode buttons by id and the menu view by identity. Clicks from the mode buttons
     * pass forcerefresh as false.
     */
    @Override
    public void onClick(View v) {
        if(R.id.map_mode == v.getId()){
            setMode(0, false);
        }else if(R.id.list_mode == v.getId()){
            setMode(1, false);
        } else if (menuView == v) {
            showSortDialog();
        } else if (v == appLogo) {
        }
    }

    /**
     * Wired only to the logo in debug builds. Returning true consumes the long click, so no normal
     * click follows it.
     */
    @Override
    public boolean onLongClick(View v) {
        showTestDialog();
        return true;
    }

}
