/*
 * Hosts two tabs, with MainActivity and SettingsActivity as their content. A non-empty "errMsg"
 * extra replaces the tabs with an error dialog and leaves tabHost unset. Back moves the whole task
 * to the background instead of finishing.
 */
package net.bravilix.witness.ui.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.fenlevo.utils.FileLogger;

import net.bravilix.witness.R;
import net.bravilix.witness.ui.activity.settings.SettingsActivity;
import net.bravilix.witness.util.UiUtils;

public class TabBarActivity extends TabActivity implements TabHost.OnTabChangeListener {

	private static final String TAG = "TabBarActivity";

	TabHost tabHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		FileLogger.logVerbose(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tab);
		String errMsg = getIntent().getStringExtra("errMsg");
		if(errMsg != null && errMsg.length()>0){
			UiUtils.showMessage(TabBarActivity.this, "错误", errMsg);
		}else{
			tabHost = (TabHost) findViewById(android.R.id.tabhost);
			tabHost.setOnTabChangedListener(this);

			TabHost.TabSpec mapTab = tabHost.newTabSpec("mapTab");
			TabHost.TabSpec settingsTab = tabHost.newTabSpec("settingsTab");

			mapTab.setIndicator("", getResources().getDrawable(R.drawable.tab_map_icon));
			settingsTab.setIndicator("", getResources().getDrawable(R.drawable.tab_profile_icon));
			mapTab.setContent(new Intent(this, MainActivity.class));
			settingsTab.setContent(new Intent(this, SettingsActivity.class));
			tabHost.addTab(mapTab);
			tabHost.addTab(settingsTab);
			final TabWidget tabWidget = tabHost.getTabWidget();
			tabWidget.setDividerDrawable(null);
	
			// 调整图标的高度
			int newHeight = tabWidget.getChildAt(0).getLayoutParams().height - UiUtils.dpToPx(this, 20.0F);
			tabWidget.getChildAt(0).getLayoutParams().height = newHeight;
			tabWidget.getChildAt(1).getLayoutParams().height = newHeight;
	
			// Each tab indicator gets the same dark background colour.
			for (int i = 0; i < tabWidget.getChildCount(); i++) {
				tabWidget.getChildAt(i).setBackgroundColor(Color.parseColor("#272727"));
			}
		}
	}

	@Override
	public void onBackPressed() {
		FileLogger.logVerbose(TAG, "onBackPressed");
		// Passing true moves the task back whatever this activity's position in it, so the tabs
		// and their activities stay alive.
		moveTaskToBack(true);
	}

	@Override
	public void onTabChanged(String tabId) {

	}

}
