/*
 * Request body for saving one place; the caller sets address, display name, coordinates and
 * map_type before sending.
 */
package net.bravilix.witness.protocol.bean;

/**
 * Saves a place; coordinates travel as decimal strings of micro-degrees.
 */
public class LocFavAddRequest extends Request {

	String address;
	String fav_name;
	/**
	 * A decimal string of latitude times one million, e.g. 31.230416 degrees becomes "31230416".
	 */
	String latE6;
	String lonE6;
	int map_type;

	public void setAddress(String address) {
		this.address = address;
	}

	public void setFav_name(String fav_name) {
		this.fav_name = fav_name;
	}

	public void setLatE6(String latE6) {
		this.latE6 = latE6;
	}

	public void setLonE6(String lonE6) {
		this.lonE6 = lonE6;
	}

	public void setMap_type(int map_type) {
		this.map_type = map_type;
	}

}
