/*
 * Holds two LocFavHolder pages, each with its own fid_next cursor; either is null when the answer
 * omits it.
 */
package net.bravilix.witness.protocol.bean;

import net.bravilix.witness.protocol.json_obj.LocFavHolder;

/**
 * Saved places: the older page and the newer page.
 */
public class LocFavListResponse extends Response {

	LocFavHolder old;
	LocFavHolder new_data;

	public LocFavHolder getOld() {
		return old;
	}

	public LocFavHolder getNew_data() {
		return new_data;
	}

}
