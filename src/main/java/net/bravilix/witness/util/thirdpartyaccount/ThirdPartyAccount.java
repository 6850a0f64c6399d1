/*
 * Calls go login, then handleIntent or handleActivityResult when the service answers through
 * another screen, then requestUserInfo; results come back through the listener given to login.
 */
package net.bravilix.witness.util.thirdpartyaccount;

import android.app.Activity;
import android.content.Intent;

/**
 * A sign-in through another service (QQ, Weibo, WeChat).
 */
public interface ThirdPartyAccount {

	void login(Activity activity, ThirdPartyLoginListener listener);

	void requestUserInfo();

	void handleIntent(Intent intent);

	void handleActivityResult(int requestCode, int resultCode, Intent data);
}
