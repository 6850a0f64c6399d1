/*
 * A saved-place bean that keeps latitude and longitude in degrees, while the server data carries
 * them in millionths of a degree. fromServerData and the E6 getters convert between the two.
 */
package net.bravilix.witness.data.db.bean;

import java.util.ArrayList;
import java.util.List;

import net.bravilix.witness.data.Identifiable;
import net.bravilix.witness.protocol.json_obj.LocFav;

/**
 * A saved place: name, address, place in degrees and the map scale it was saved at.
 */
public class Position implements Identifiable {

	/**
	 * The server's fid for the place, also returned as the Identifiable id.
	 */
	long id;
	String name;
	String address;
	double lat;
	double lon;
	double scale;

	@Override
	public long getID() {
		return id;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	/**
	 * Example: 31.2304 degrees gives 31230400.0; the result stays a double, not a rounded integer.
	 */
	public double getLatE6() {
		return lat * 1E6;
	}

	public double getLonE6() {
		return lon * 1E6;
	}

	public double getScale() {
		return scale;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

	/** The places of a server page; null gives an empty list. */
	public static List<Position> fromServerData(List<LocFav> favs) {
		List<Position> list = new ArrayList<Position>();
		if (favs != null) {
			for (LocFav f : favs) {
				Position p = new Position();
				p.id = f.getFid();
				p.name = f.getFav_name();
				p.address = f.getAddress();
				// Dividing by the double 1E6 keeps the fraction: 31230400 gives 31.2304.
				p.lat = f.getLatE6() / 1E6;
				p.lon = f.getLonE6() / 1E6;
				// The scale is copied unchanged.
				p.scale = f.getScale();
				list.add(p);
			}
		}
		return list;
	}
}
