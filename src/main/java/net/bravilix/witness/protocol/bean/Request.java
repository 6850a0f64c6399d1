/*
 * Base class of every request body; the annotation lets Jackson read fields of any visibility, and
 * the constructor copies the current session token.
 */
package net.bravilix.witness.protocol.bean;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;

import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.data.manager.NotificationListener;

/**
 * Base of every request: carries the session's token, taken from the session when the request
 * is made. Without a login the token is empty.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class Request {

	String token;

	/**
	 * Runs before every subclass constructor, so the session must already exist; the token then
	 * stays fixed unless setToken replaces it.
	 */
	public Request() {
		NotificationListener session = AppState.getInstance().getSession();
		token = session.getToken();
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
