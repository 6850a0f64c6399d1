/*
 * Shows the single topic held in AppState.topic on a full-screen map, with a back button and the
 * topic's location as a tappable address. The map fragment is created by hand and every lifecycle
 * call is forwarded from this activity; when it was never created, each forwarding method skips
 * it. Leaving the screen clears the shared topic and bitmap from AppState.
 */
package net.bravilix.witness.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlevo.utils.FileLogger;
import com.fenlevo.utils.annotation.BindView;
import com.fenlevo.utils.annotation.LayoutRes;

import net.bravilix.witness.R;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.ui.base.BaseActivity;
import net.bravilix.witness.ui.discussion.MapFragment;
import net.bravilix.witness.ui.discussion.MarkerMode;

@LayoutRes(layoutId = R.layout.activity_map)
public class MapActivity extends BaseActivity {

    @BindView(viewId = R.id.map_wrapper)
    ViewGroup mapWrapper;
    @BindView(viewId = R.id.back, clickable = true)
    View backButton;
    @BindView(viewId = R.id.address, clickable = true)
    TextView addressText;

    MapFragment mapFragment;
    @Override
    public void onBackPressed() {

        // Keeps the activity open for at least 1000 ms after onCreate: a press 400 ms after
        // creation posts finish with a 600 ms delay, while any press more than 1000 ms after
        // creation finishes at once. Math.abs keeps the gap non-negative if the clock moved
        // backwards.
        long currentTime = System.currentTimeMillis();
        long diff = Math.abs(currentTime - createdTime);
        if (diff > 1000) {
            finish();
            return;
        }
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                finish();
            }
        }, 1000 - diff);
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);

        if (v == backButton) {
            onBackPressed();
        } else if (v == addressText) {
            // Tapping the address shows the same topic again, with flags that differ from the
            // first display in onCreate.
            if(mapFragment!=null){
                mapFragment.showTopic(AppState.getInstance().topic, false,true);
            }
        }
    }

    // 用于计算onbackpressed的时间
    long createdTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Recorded before the early finish check so onBackPressed always has a start time.
        createdTime = System.currentTimeMillis();
        // On the first run or without a topic in AppState the activity finishes and mapFragment
        // stays null.
        if (AppState.getInstance().isFirstRun() || AppState.getInstance().topic == null) {
            finish();
        } else {
            FileLogger.logDebug("MapActivity", "onCreate");
            mapFragment = MapFragment.newInstance(MarkerMode.SHOW_TOPIC_MARKER);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

            mapFragment.onAttach(this);
            mapFragment.onCreate(null);
            mapFragment.onCreateView(inflater, null, null);
            mapWrapper.addView(mapFragment.getContentView());
            mapFragment.showTopic(AppState.getInstance().topic, true,false);
            addressText.setText(AppState.getInstance().topic.getLocation());
        }
    }


    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Clearing the shared topic means a later MapActivity launched without a new topic
        // finishes immediately.
        AppState.getInstance().bitmap = null;
        AppState.getInstance().topic = null;
        if(mapFragment!=null){
            mapFragment.destroyMap();
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
        if (mapFragment != null) {
            mapFragment.onPause();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
        if(mapFragment!=null){
            mapFragment.onRestoreInstanceState(savedInstanceState);
        }
        
    }

    @Override
    protected void onResume() {

        super.onResume();
        if(mapFragment!=null){
            mapFragment.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        if(mapFragment!=null){
            mapFragment.onSaveInstanceState(outState);
        }
    }
}
