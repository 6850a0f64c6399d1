/*
 * Returns the id the server gave the saved place, used later as fid.
 */
package net.bravilix.witness.protocol.bean;

/**
 * Answer to LocFavAddRequest: the saved place's id.
 */
public class LocFavAddResponse extends Response {

	long id;

	public long getId() {
		return id;
	}

}
