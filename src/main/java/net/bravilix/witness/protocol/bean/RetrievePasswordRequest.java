/*
 * Request body for a password reset: mobile, the new password and the code are set by the caller,
 * the code coming from a GetVerifyCodeRequest of type 1.
 */
package net.bravilix.witness.protocol.bean;

/**
 * Sets a new password for the account of a phone number, proven by the SMS code.
 */
public class RetrievePasswordRequest extends Request {

	String mobile;
	String password;
	String code;

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
