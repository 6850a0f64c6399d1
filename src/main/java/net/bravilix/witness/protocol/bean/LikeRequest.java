/*
 * Request body naming the reply to like by its id rid.
 */
package net.bravilix.witness.protocol.bean;

/**
 * Likes a reply.
 */
public class LikeRequest extends Request {

	long rid;

	public void setRid(long rid) {
		this.rid = rid;
	}

}
