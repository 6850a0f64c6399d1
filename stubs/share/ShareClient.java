/*
 * Stands in for the QQ (Qzone), Weibo and WeChat (moments) share SDKs, which no registry serves
 * and whose services cannot be reached here. One plain stand-in for the three: a share is taken
 * at once and answered OK; nothing leaves the device.
 */
package share;

import android.app.Activity;

public class ShareClient {

	public static final int OK = 0;

	/**
	 * The platform name is dropped; every platform answers alike.
	 */
	public ShareClient(String platform) {
	}

	/** Shares a link with a title, a text and an image; answers OK. */
	public int share(Activity activity, String title, String text, String url, String imageUrl) {
		return OK;
	}
}
