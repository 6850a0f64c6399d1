/*
 * Pairs a topic id with a position stored as integers scaled by one million. getLat and getLon
 * divide by 1E6, so a latE6 of 31230000 reads as 31.23.
 */
package net.bravilix.witness.protocol.json_obj;

public class TopicTiny {
	private long tid;
	private int lonE6;
	private int latE6;

	public double getLat() {
		return latE6 / 1E6;
	}

	public int getLatE6() {
		return latE6;
	}

	public double getLon() {
		return lonE6 / 1E6;
	}

	public int getLonE6() {
		return lonE6;
	}

	public long getTid() {
		return tid;
	}

	public void setLatE6(int latE6) {
		this.latE6 = latE6;
	}

	public void setLonE6(int lonE6) {
		this.lonE6 = lonE6;
	}

	public void setTid(long tid) {
		this.tid = tid;
	}

}
