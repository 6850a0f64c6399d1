/*
 * Stands in for the QQ, Weibo and WeChat sign-in SDKs, which no registry serves and whose services
 * cannot be reached here. One plain stand-in for the three: the signed-in identity comes from
 * system properties (witness.sso.id, witness.sso.nickname, witness.sso.avatar, witness.sso.gender).
 * Without witness.sso.id it answers as if the service's app were not installed.
 */
package sso;

import android.content.Context;
import android.content.Intent;

public class SsoClient {

	public static final int OK = 0;
	public static final int NOT_INSTALLED = -3;

	private final String platform;

	public SsoClient(String platform) {
		this.platform = platform;
	}

	/** Signs the user in at once (QQ and Weibo style). */
	public int authorize() {
		return getOpenId() == null ? NOT_INSTALLED : OK;
	}

	/** Sends the sign-in request; the answer comes to the app's entry activity (WeChat style). */
	public int sendAuth(Context context, Class<?> entryActivity) {
		if (getOpenId() == null) {
			return NOT_INSTALLED;
		}
		Intent answer = new Intent(context, entryActivity);
		answer.putExtra("sso_platform", platform);
		answer.putExtra("sso_open_id", getOpenId());
		answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(answer);
		return OK;
	}

	/** The open id carried by an answer of this platform, else null. */
	public String getOpenId(Intent answer) {
		return answer != null && platform.equals(answer.getStringExtra("sso_platform"))
				? answer.getStringExtra("sso_open_id") : null;
	}

	public String getOpenId() {
		return System.getProperty("witness.sso.id");
	}

	public String getAccessToken() {
		// The token is built on the device from the platform and open id, not issued by the
		// sign-in service as with the real SDKs.
		return platform + "-" + Integer.toHexString((platform + getOpenId()).hashCode());
	}

	public String getNickname() {
		return System.getProperty("witness.sso.nickname", platform + getOpenId());
	}

	public String getAvatar() {
		return System.getProperty("witness.sso.avatar", "");
	}

	public int getGender() {
		return Integer.parseInt(System.getProperty("witness.sso.gender", "1"));
	}
}
