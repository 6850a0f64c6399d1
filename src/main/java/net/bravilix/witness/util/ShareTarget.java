/*
 * Holds just the platform name that ShareHelper.getTarget sets and ShareClient receives; only code
 * in this package can make one.
 */
package net.bravilix.witness.util;

/**
 * A share service a topic goes to: Qzone, Weibo or WeChat moments.
 */
public class ShareTarget {
	public final String platform;

	ShareTarget(String platform) {
		this.platform = platform;
	}
}
