/*
 * Base class of every answer; Jackson fills result and msg straight from the fields, so result is
 * 0 and msg is null when the answer omits them.
 */
package net.bravilix.witness.protocol.bean;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;

/**
 * Base of every answer. result 100 is ok, 101 ok and replace the cached list; the other codes are
 * the ones SessionHandler.showError knows (401 log in again, 402 logged in elsewhere, ...).
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class Response {

	int result;
	String msg;

	public int getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}

}
