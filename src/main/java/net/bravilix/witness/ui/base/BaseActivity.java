/*
 * Every screen subclass gets one fixed onCreate sequence. It registers with App, picks full-screen
 * mode and locks portrait orientation. It then runs beforeInit, sets the layout and injects views,
 * and calls onViewsInjected, initData, initViews, initListeners and afterInit in that order. The
 * progress dialog is tracked in one field, so show and dismiss calls work on the same instance.
 * The overridden start and finish methods give every transition a right-side slide.
 */
package net.bravilix.witness.ui.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.fenlevo.utils.annotation.BindView;
import com.fenlevo.utils.helper.ViewInjector;

import net.bravilix.witness.App;
import net.bravilix.witness.R;
import net.bravilix.witness.data.SessionHandler;
import net.bravilix.witness.data.manager.ScreenHelper;
import net.bravilix.witness.ui.activity.NewTopicActivity;
import net.bravilix.witness.ui.dialogs.ProgressDialog;
import net.bravilix.witness.util.ActivityHelper;
import net.bravilix.witness.util.LoadingActivity;
import net.bravilix.witness.util.MessageActivity;
import net.bravilix.witness.util.ToastHelper;

/**
 * Base for activities built on FragmentActivity: bound root view, init hooks, progress dialog, slide transitions
 * and a session check on resume.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener,
		LoadingActivity, MessageActivity {
	/**
	 * Filled by ViewInjector.injectActivity during onCreate, so it is null in beforeInit and set
	 * from onViewsInjected onward.
	 */
	@BindView(viewId = R.id.root)
	protected View rootView;
	/**
	 * Only one dialog is tracked. showProgressDialog dismisses the old one before replacing it,
	 * and dismissProgressDialog clears the field.
	 */
	ProgressDialog progressDialog;
	/**
	 * Created on the first showLoading call and reused after that.
	 */
	ToastHelper progressHelper;
	protected boolean fullScreenMode = false;
	protected Handler mainHandler = new Handler();

	/**
	 * Calls the superclass directly, so the slide-in override below is skipped and no transition
	 * is set here.
	 */
	public void startActivityForResultLegacy(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}

	/**
	 * Bypasses the slide-in override and sets anim_null for both the entering and exiting
	 * animations.
	 */
	public void startActivityLegacy(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.anim_null, R.anim.anim_null);
	}

	/**
	 * A null or empty msg selects the layout without text. The dialog cannot be cancelled, so it
	 * stays up until code dismisses it.
	 */
	public void showProgressDialog(String msg) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (TextUtils.isEmpty(msg)) {
			progressDialog = new ProgressDialog(this,
					R.layout.dialog_progress, null);
		} else {
			progressDialog = new ProgressDialog(this,
					R.layout.dialog_progress_text, msg);
		}
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	public void showLoading(int msgResId) {
		showLoading(getResources().getString(msgResId));
	}

	@Override
	public void showLoading(String msg) {
		if (progressHelper == null) {
			progressHelper = new ToastHelper(this);
		}
		progressHelper.show(msg);
	}

	@Override
	public void showProgressDialog(int msgResId) {
		// A resource id of 0 means no text, which leads to the plain layout; any other id is
		// resolved to its string first.
		if (msgResId == 0) {
			showProgressDialog(null);
		} else {
			showProgressDialog(getResources().getString(msgResId));
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish so that this exit slide replaces the default close animation.
		overridePendingTransition(R.anim.anim_null, R.anim.slide_out_right);
	}

	protected void initData() {
	}

	protected void initListeners() {
	}

	protected void initViews() {
	}

	protected void beforeInit() {
	}

	protected void onViewsInjected() {
	}

	protected void afterInit() {
	}

	protected void initCommon() {
	}

	public void showProgress(int msgResId) {
		showProgressDialog(msgResId);
	}

	public void dismissProgress() {
		dismissProgressDialog();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The activity is registered with App before super.onCreate and removed again in
		// onDestroy.
		App.addActivity(this);
		super.onCreate(savedInstanceState);

		ActivityHelper.init(this);

		fullScreenMode = ScreenHelper.isFullScreenMode(false, this);
		// NewTopicActivity is left out of full-screen even when the mode is on.
		if (fullScreenMode && getClass() != NewTopicActivity.class) {
			App.enterFullScreen(this);
		}

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// beforeInit runs before any layout exists, so it must not touch bound views. Every hook
		// from onViewsInjected onward can use them.
		beforeInit();
		ViewInjector.getInstance().setActivityLayout(this);
		ViewInjector.getInstance().injectActivity(this);
		onViewsInjected();

		initData();
		initViews();
		initListeners();
		afterInit();
	}

	@Override
	protected void onDestroy() {
		App.removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The flag is checked on every resume, so a notice that arrives while the screen is in the
		// background is handled once the user returns.
		if (SessionHandler.pendingLogoutNotice) {
			SessionHandler.handleLoggedInElsewhere(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.anim_null);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.slide_in_right, R.anim.anim_null);
	}

	@Override
	public void dismissProgressDialog() {
		// A dialog that exists but is not showing is left in the field. The next
		// showProgressDialog still dismisses and replaces it.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
