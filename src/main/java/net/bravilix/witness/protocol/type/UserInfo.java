/*
 * Holds a user's sex code and birthday as a long value.
 */
package net.bravilix.witness.protocol.type;

public class UserInfo {

	private int sex;
	private long birthday;
}
