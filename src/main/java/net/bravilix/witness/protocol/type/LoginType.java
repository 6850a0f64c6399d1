/*
 * Integer codes for each supported way of logging in.
 */
package net.bravilix.witness.protocol.type;

public interface LoginType {

	int TYPE_EMAIL = 1;
	int TYPE_PHONE = 2;
	int WITNESS_NUMBER = 3;
	int QQ = 4;
	int WEIBO = 5;
	int EMAIL_WITNESS_NUMBER = 6;

}
