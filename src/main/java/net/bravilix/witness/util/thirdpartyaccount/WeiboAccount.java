/*
 * Passes the network name weibo to SsoAccount, which does all the login work.
 */
package net.bravilix.witness.util.thirdpartyaccount;

import android.app.Activity;

/**
 * 微博登录: 授权得到 uid 和 token, 再取微博的昵称、头像和性别.
 */
public class WeiboAccount extends SsoAccount {

	public WeiboAccount(Activity activity) {
		super("weibo");
	}
}
