/*
 * Adds nothing to NetworkTask; the constructor passes the url, request bean, response class and
 * handler straight to it.
 */
package net.bravilix.witness.data.message;

import net.bravilix.witness.data.ResponseHandler;

/**
 * The NetworkTask the login calls use.
 */
public class HttpRequest extends NetworkTask {

	public HttpRequest(String url, Object request, Class<?> responseClass, ResponseHandler handler) {
		super(url, request, responseClass, handler);
	}
}
