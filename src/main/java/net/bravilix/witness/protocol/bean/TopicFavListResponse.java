/*
 * Holds two TopicLite1Holder pages, old and new_list; either is null when the answer leaves it
 * out.
 */
package net.bravilix.witness.protocol.bean;

import net.bravilix.witness.protocol.json_obj.TopicLite1Holder;

/**
 * Favourite topics: the older page and the newer page.
 */
public class TopicFavListResponse extends Response {

	TopicLite1Holder old;
	TopicLite1Holder new_list;

	public TopicLite1Holder getOld() {
		return old;
	}

	public TopicLite1Holder getNew_list() {
		return new_list;
	}

}
