/*
 * Request body naming the saved place to delete by fid, the id that LocFavAddResponse returned.
 */
package net.bravilix.witness.protocol.bean;

/**
 * Deletes a saved place.
 */
public class LocFavDeleteRequest extends Request {

	long fid;

	public long getFid() {
		return fid;
	}

	public void setFid(long fid) {
		this.fid = fid;
	}

}
