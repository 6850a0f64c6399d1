/*
 * Shows the settings screen, with a logout button only while logged in. The logout request carries
 * an empty Request, and its reply is never read; it only starts the local cleanup.
 */
package net.bravilix.witness.ui.activity.settings;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenlevo.utils.annotation.BindView;
import com.fenlevo.utils.annotation.LayoutRes;

import org.simple.eventbus.EventBus;

import net.bravilix.witness.R;
import net.bravilix.witness.data.ResponseHandler;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.data.message.NetworkTask;
import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.Request;
import net.bravilix.witness.protocol.bean.Response;
import net.bravilix.witness.ui.base.BaseLoadActivity;

/**
 * Settings opened from the profile tab (and the settings tab of TabBarActivity). Log out tells the
 * server, clears the session whatever it answers, broadcasts "logout" to the profile tab and posts it
 * on the EventBus for the home screen's tabs.
 */
@LayoutRes(layoutId = R.layout.activity_settings)
public class SettingsActivity extends BaseLoadActivity {

	@BindView(viewId = R.id.back, clickable = true)
	View backButton;
	@BindView(viewId = R.id.title_text)
	TextView titleText;
	@BindView(viewId = R.id.logout, clickable = true)
	View logoutButton;

	@Override
	protected void onResume() {
		super.onResume();
		titleText.setText(R.string.settings_title);
		// Checked in onResume rather than once, so coming back after a login or logout elsewhere
		// updates the button.
		logoutButton.setVisibility(AppState.getInstance().isLoggedIn() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v == logoutButton) {
			showProgressDialog(0);
			new NetworkTask(ServerConfig.getUrlLogout(), new Request(), Response.class,
					new ResponseHandler() {

						@Override
						public void onResponse(int type, Object request, Object response) {
							dismissProgressDialog();
							// AppState is reset before the broadcast and the EventBus post, so any
							// listener that reads it then sees the logged-out state.
							AppState.getInstance().reset();
							sendBroadcast(new Intent("logout"));
							EventBus.getDefault().post("logout");
							// The screen closes only after both notices have gone out.
							finish();
						}
					}).execute();
		} else {
			// Every other click, back included, is left to BaseLoadActivity.
			super.onClick(v);
		}
	}
}
