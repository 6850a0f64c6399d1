/*
 * One saved place parsed from JSON and exposed read-only through getters.
 */
package net.bravilix.witness.protocol.json_obj;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;

/**
 * A saved place as the server keeps it: id, name, address, place (micro-degrees) and map scale.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class LocFav {

	long fid;
	String fav_name;
	String address;
	/**
	 * Micro-degrees as int, e.g. 31.230416 degrees is 31230416, so divide by one million for
	 * degrees; LocFavAddRequest sends the same values as strings.
	 */
	int latE6;
	int lonE6;
	double scale;

	public long getFid() {
		return fid;
	}

	public String getFav_name() {
		return fav_name;
	}

	public String getAddress() {
		return address;
	}

	public int getLatE6() {
		return latE6;
	}

	public int getLonE6() {
		return lonE6;
	}

	public double getScale() {
		return scale;
	}

}
