/*
 * Receives the callback intent, stays in App's activity list while it lives, and passes the intent
 * to the third-party account held by AppState.
 */
package net.bravilix.witness.wxapi;

import android.app.Activity;
import android.os.Bundle;

import net.bravilix.witness.App;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.util.thirdpartyaccount.ThirdPartyAccount;

/**
 * 微信回调页: 把微信的授权结果交给正在登录的微信账号; 登录页取到用户信息后关闭本页.
 */
public class WXEntryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		ThirdPartyAccount account = AppState.getInstance().getThirdPartyAccount();
		// With no account in progress there is nothing to deliver, so the screen closes at once;
		// otherwise it stays open after handing over the intent.
		if (account != null) {
			account.handleIntent(getIntent());
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.removeActivity(this);
	}
}
