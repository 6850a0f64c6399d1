/*
 * Unlike SsoAccount, login only starts authorization and names WXEntryActivity as the screen that
 * receives the answer; success arrives later through handleIntent, which reads the openId and
 * reports a session.
 */
package net.bravilix.witness.util.thirdpartyaccount;

import android.app.Activity;
import android.content.Intent;

import net.bravilix.witness.data.manager.NotificationListener;
import net.bravilix.witness.protocol.json_obj.UserInfo;
import net.bravilix.witness.wxapi.WXEntryActivity;

import sso.SsoClient;

/**
 * 微信登录: 微信把授权结果交给 WXEntryActivity, 由它转给本账号; 用户信息的 description 带 unionid.
 */
public class WeixinAccount implements ThirdPartyAccount {

	SsoClient client = new SsoClient("weixin");
	ThirdPartyLoginListener listener;
	/**
	 * Saved by handleIntent and sent later as the user info's description.
	 */
	String openId;

	public WeixinAccount(Activity activity) {
	}

	@Override
	public void login(Activity activity, ThirdPartyLoginListener listener) {
		this.listener = listener;
		if (client.sendAuth(activity, WXEntryActivity.class) != SsoClient.OK) {
			// Only failure is reported here; on success the listener hears nothing until
			// handleIntent runs.
			listener.onLoginResult(SsoClient.NOT_INSTALLED, null);
		}
	}

	@Override
	public void requestUserInfo() {
		UserInfo userInfo = new UserInfo();
		userInfo.setNickname(client.getNickname());
		userInfo.setAvatar(client.getAvatar());
		userInfo.setSex(client.getGender());
		userInfo.setDescription(openId);
		listener.onUserInfoResult(SsoClient.OK, userInfo);
	}

	@Override
	public void handleIntent(Intent intent) {
		openId = client.getOpenId(intent);
		// An intent without an openId, or one arriving before login set the listener, gets no
		// callback; openId is still overwritten, even with null.
		if (openId != null && listener != null) {
			NotificationListener session = new NotificationListener();
			session.ssoId = openId;
			session.accessToken = client.getAccessToken();
			listener.onLoginResult(SsoClient.OK, session);
		}
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
