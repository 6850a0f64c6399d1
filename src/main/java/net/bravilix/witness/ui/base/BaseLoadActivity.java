/*
 * Base for plain, non-fragment activities. It runs the same registration, full-screen and portrait
 * setup as BaseActivity, then calls its hooks in the order beforeInit, layout and injection,
 * loadArguments, setupViews, init and bindData. It manages two independent dialogs: a progress
 * dialog with optional text and a blocking dialog with text. The blocking dialog is also closed
 * automatically in onStop. onResumeSetup runs at the end of every resume, after the session check.
 */
package net.bravilix.witness.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.fenlevo.utils.helper.ViewInjector;

import net.bravilix.witness.App;
import net.bravilix.witness.R;
import net.bravilix.witness.data.SessionHandler;
import net.bravilix.witness.data.manager.ScreenHelper;
import net.bravilix.witness.ui.dialogs.ProgressDialog;
import net.bravilix.witness.util.ActivityHelper;
import net.bravilix.witness.util.LoadingActivity;
import net.bravilix.witness.util.MessageActivity;
import net.bravilix.witness.util.ToastHelper;

public class BaseLoadActivity extends Activity implements View.OnClickListener,
		LoadingActivity, MessageActivity {

	/**
	 * Controlled by showProgressDialog and dismissProgressDialog.
	 */
	protected ProgressDialog progressDialog;
	/**
	 * Controlled by showLoadingDialog, dismissLoadingDialog and onStop, and separate from
	 * progressDialog, so both dialogs can be on screen at once.
	 */
	protected ProgressDialog blockingDialog;
	ToastHelper progressHelper;

	/**
	 * Any earlier blocking dialog is dismissed first. The new one always uses the text layout, and
	 * it cannot be cancelled by the user.
	 */
	public void showLoadingDialog(int blockMsgResId) {
		if (blockingDialog != null) {
			blockingDialog.dismiss();
		}
		blockingDialog = new ProgressDialog(this,
				R.layout.dialog_progress_text, blockMsgResId);

		blockingDialog.setCancelable(false);
		blockingDialog.show();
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
		// An id of 0 means no text and leads to the plain layout. Any other id is resolved to its
		// string first.
		if (msgResId == 0) {
			showProgressDialog(null);
		} else {
			showProgressDialog(getResources().getString(msgResId));
		}
	}

	public void showProgressDialog(String msg) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// A null or empty msg selects the layout without text.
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
	public void finish() {
		super.finish();
		// Replaces the default close animation with a slide out to the right.
		overridePendingTransition(R.anim.anim_null, R.anim.slide_out_right);
	}

	protected void loadArguments() {

	}

	protected void bindData() {
	}

	protected void setupViews() {
	}

	protected void beforeInit() {
	}

	protected void init() {
	}

	protected void onResumeSetup() {
	}

	/**
	 * Forwards to showToast.
	 */
	public void showTip(String msg) {
		showToast(msg);
	}

	public void showProgress(int msgResId) {
		showProgressDialog(msgResId);
	}

	public void dismissProgress() {
		dismissProgressDialog();
	}

	public void dismissLoadingDialog() {
		// Unlike dismissProgressDialog, this dismisses the dialog and clears the field even when
		// it is not showing.
		if (blockingDialog != null) {
			blockingDialog.dismiss();
			blockingDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		// Only a view with the back id is handled; a subclass that overrides this without calling
		// super loses the back action.
		if (v.getId() == R.id.back) {
			onBackPressed();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Unlike BaseActivity, super.onCreate runs before registering with App, and onDestroy
		// removes the activity after super.
		ActivityHelper.init(this);
		App.addActivity(this);

		// No screen is left out of full-screen here; every subclass follows the ScreenHelper
		// setting.
		if (ScreenHelper.isFullScreenMode(false, this)) {
			App.enterFullScreen(this);
		}

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// beforeInit runs before the layout is set, so it must not use bound views.
		beforeInit();
		// The layout is set and views are injected before the init hooks, so loadArguments,
		// setupViews, init and bindData can use bound views.
		ViewInjector.getInstance().setActivityLayout(this);
		ViewInjector.getInstance().injectActivity(this);

		loadArguments();
		setupViews();
		init();
		bindData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.removeActivity(this);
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
		if (SessionHandler.pendingLogoutNotice) {
			SessionHandler.handleLoggedInElsewhere(this);
		}
		// Runs after the pending-logout check on every resume.
		onResumeSetup();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismissing the blocking dialog when the activity stops means a blocking dialog never
		// survives into another screen.
		if (blockingDialog != null) {
			blockingDialog.dismiss();
			blockingDialog = null;
		}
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
		// A dialog that exists but is not showing stays in the field until the next
		// showProgressDialog replaces it.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
