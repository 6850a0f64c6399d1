/*
 * Shared base for the QQ and Weibo accounts: one SsoClient per network name, login authorizes in
 * the same call and reports a session at once, and requestUserInfo then reads profile fields from
 * that client.
 */
package net.bravilix.witness.util.thirdpartyaccount;

import android.app.Activity;
import android.content.Intent;

import net.bravilix.witness.data.manager.NotificationListener;
import net.bravilix.witness.protocol.json_obj.UserInfo;

import sso.SsoClient;

/**
 * 授权后直接得到 id 和 token 的登录 (QQ, 微博): 再取该账号的昵称、头像和性别.
 */
class SsoAccount implements ThirdPartyAccount {

	SsoClient client;
	/**
	 * Set by login and used by requestUserInfo, so login must come first.
	 */
	ThirdPartyLoginListener listener;

	SsoAccount(String network) {
		client = new SsoClient(network);
	}

	@Override
	public void login(Activity activity, ThirdPartyLoginListener listener) {
		this.listener = listener;
		if (client.authorize() != SsoClient.OK) {
			// Every result from authorize other than OK is reported as NOT_INSTALLED, with a null
			// session.
			listener.onLoginResult(SsoClient.NOT_INSTALLED, null);
			return;
		}
		NotificationListener session = new NotificationListener();
		// The new session carries only the SSO id and the access token.
		session.ssoId = client.getOpenId();
		session.accessToken = client.getAccessToken();
		listener.onLoginResult(SsoClient.OK, session);
	}

	@Override
	public void requestUserInfo() {
		UserInfo userInfo = new UserInfo();
		userInfo.setNickname(client.getNickname());
		userInfo.setAvatar(client.getAvatar());
		userInfo.setSex(client.getGender());
		listener.onUserInfoResult(SsoClient.OK, userInfo);
	}

	@Override
	public void handleIntent(Intent intent) {
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
