/*
 * Holds the token the server issued for the newly registered account.
 */
package net.bravilix.witness.protocol.bean;

/**
 * Answer to RegisterRequest: the new account's token.
 */
public class RegisterResponse extends Response {

	String token;

	public String getToken() {
		return token;
	}

}
