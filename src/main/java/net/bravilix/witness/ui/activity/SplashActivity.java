/*
 * Acts as the launch screen: it clears the first-run flag, runs the login check, shows the app's
 * version name and, two seconds later, replaces itself with MainActivity. A launcher start into a
 * task that already exists finishes at once instead.
 */
package net.bravilix.witness.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import net.bravilix.witness.App;
import net.bravilix.witness.BuildFlags;
import net.bravilix.witness.R;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.data.manager.LoginChecker;
import net.bravilix.witness.util.ActivityUtils;

public class SplashActivity extends Activity {

	private static final long SPLASH_DELAY_MS;

	static {
		if (BuildFlags.isDebug()) {
		}
		SPLASH_DELAY_MS = 2000L;
	}

	TextView activityLabel;

	public void checkLoginState() {
		LoginChecker.check(true, SplashActivity.this);
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppState.getInstance().setFirstRun(false);
		super.onCreate(savedInstanceState);
		// Not being the task root while started as launcher MAIN means the app's task already
		// exists, so finishing returns the user to it rather than stacking a second splash screen.
		if (!isTaskRoot()) {
			Intent intent = getIntent();
			String action = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
				finish();
				return;
			}
		}
		checkLoginState();
		setContentView(R.layout.activity_splash);
		activityLabel = (TextView) findViewById(R.id.version);
		activityLabel.setText(App.getPackageInfo().versionName);
		initVersionView();
		// Back is ignored by onBackPressed, so this posted Runnable is what leaves the screen,
		// after SPLASH_DELAY_MS.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(SplashActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
				ActivityUtils.applyTransition(SplashActivity.this, false);
			}
		}, SPLASH_DELAY_MS);
	}

	private void initVersionView() {
	}

}
