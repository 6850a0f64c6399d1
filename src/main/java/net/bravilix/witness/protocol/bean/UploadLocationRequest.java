/*
 * Request body for a location report: isFirst is an int flag, latE6 and lonE6 are micro-degrees,
 * and location is the colon-joined text the caller supplies.
 */
package net.bravilix.witness.protocol.bean;

/**
 * Reports the user's location; location reads "country:prefix:suffix".
 */
public class UploadLocationRequest extends Request {

	int isFirst;
	int latE6;
	int lonE6;
	String location;

	public void setIsFirst(int isFirst) {
		this.isFirst = isFirst;
	}

	public void setLatE6(int latE6) {
		this.latE6 = latE6;
	}

	public void setLonE6(int lonE6) {
		this.lonE6 = lonE6;
	}

	public void setLocation(String location) {
		this.location = location;
	}

}
