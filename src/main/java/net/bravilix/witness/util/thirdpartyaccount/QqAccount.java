/*
 * Passes the network name qq to SsoAccount, which does all the login work.
 */
package net.bravilix.witness.util.thirdpartyaccount;

import android.app.Activity;

/**
 * QQ 登录: 授权得到 openid 和 token, 再取 QQ 的昵称、头像和性别.
 */
public class QqAccount extends SsoAccount {

	public QqAccount(Activity activity) {
		super("qq");
	}
}
