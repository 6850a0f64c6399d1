/*
 * Request body for account creation; account, password, lang, type and the SMS code are all set by
 * the caller before sending.
 */
package net.bravilix.witness.protocol.bean;

/**
 * Registers an account (a phone number) with the SMS code.
 */
public class RegisterRequest extends Request {

	String account;
	String password;
	String lang;
	int type;
	String code;

	public void setAccount(String account) {
		this.account = account;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
