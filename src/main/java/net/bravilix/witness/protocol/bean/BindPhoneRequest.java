/*
 * Write-only request body: the setters fill mobile and code, and the inherited token comes from
 * the session when the object is built.
 */
package net.bravilix.witness.protocol.bean;

/**
 * Binds a phone number to the account, proven by the SMS code.
 */
public class BindPhoneRequest extends Request {

	String mobile;
	String code;

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
