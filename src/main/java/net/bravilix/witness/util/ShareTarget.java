package net.bravilix.witness.util;

/**
 * A share service a topic goes to: type 2 Qzone, 3 Weibo, 4 WeChat moments.
 */
public class ShareTarget {
	public final int type;
	public final String platform;

	ShareTarget(int type, String platform) {
		this.type = type;
		this.platform = platform;
	}
}
