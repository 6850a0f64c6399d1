/*
 * Request body naming the phone number that receives the SMS code and, through type, what that
 * code will be used for.
 */
package net.bravilix.witness.protocol.bean;

/**
 * Asks the server to send an SMS code; type 1 is for a password reset, 0 for register/bind.
 */
public class GetVerifyCodeRequest extends Request {

	String mobile;
	int type;

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setType(int type) {
		this.type = type;
	}

}
