/*
 * Lists the login types with the codes the server uses.
 */
package net.bravilix.witness.data.manager;

/**
 * The ways to sign in; code is the type number the server takes.
 */
public enum LoginType {
	EMAIL(1), PHONE(2), WITNESS_NUMBER(3), QQ(4), WEIBO(5), WEIXIN(6);

	public final int code;

	LoginType(int code) {
		this.code = code;
	}

	public static LoginType fromCode(int code) {
		for (LoginType t : values()) {
			if (t.code == code) {
				return t;
			}
		}
		// Unknown codes, such as 0 or 7, give null, so callers must check the result.
		return null;
	}
}
