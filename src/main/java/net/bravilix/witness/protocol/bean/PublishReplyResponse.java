/*
 * Holds the values the server assigned to the new reply; each is 0 or null when the answer omits
 * it.
 */
package net.bravilix.witness.protocol.bean;

/**
 * Answer to a published reply: its id, the poster's location, its floor and time.
 */
public class PublishReplyResponse extends Response {

	long id;
	String location;
	int floor;
	long ts;

	public long getId() {
		return id;
	}

	public String getLocation() {
		return location;
	}

	public int getFloor() {
		return floor;
	}

	public long getTs() {
		return ts;
	}

}
