/*
 * Request body describing a map viewport: two corners in micro-degrees, map type, scale, sort
 * order and a force flag, with scale and order_by readable back.
 */
package net.bravilix.witness.protocol.bean;

/**
 * Asks for the topics of a map rectangle (micro-degrees, corner 1 south-west, corner 2
 * north-east) at a zoom level (scale), in an order (OrderBy value). force skips the cache.
 */
public class TopicTinyListRequest extends Request {

	/**
	 * Micro-degrees fit in an int: 180 degrees is 180000000, below the int limit of about 2.1
	 * billion; e.g. a south-west latitude of 31.0 degrees is 31000000.
	 */
	int latE61;
	int lonE61;
	int latE62;
	int lonE62;
	int map_type;
	int scale;
	int order_by;
	boolean force;

	public void setLatE61(int latE61) {
		this.latE61 = latE61;
	}

	public void setLonE61(int lonE61) {
		this.lonE61 = lonE61;
	}

	public void setLatE62(int latE62) {
		this.latE62 = latE62;
	}

	public void setLonE62(int lonE62) {
		this.lonE62 = lonE62;
	}

	public void setMap_type(int map_type) {
		this.map_type = map_type;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public int getOrder_by() {
		return order_by;
	}

	public void setOrder_by(int order_by) {
		this.order_by = order_by;
	}

	public void setForce(boolean force) {
		this.force = force;
	}

}
