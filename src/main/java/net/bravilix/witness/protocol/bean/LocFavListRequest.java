/*
 * Request body for paging saved places; fid_top and fid_bot are the ids at the two ends of what
 * the client already holds, and map_type is passed through as set.
 */
package net.bravilix.witness.protocol.bean;

/**
 * One page of saved places: get_new 0 older than fid_bot, 1 newer than fid_top, 2 both.
 */
public class LocFavListRequest extends Request {

	int get_new;
	int fid_top;
	int fid_bot;
	int map_type;

	public int getGet_new() {
		return get_new;
	}

	public void setGet_new(int get_new) {
		this.get_new = get_new;
	}

	public void setFid_top(int fid_top) {
		this.fid_top = fid_top;
	}

	public void setFid_bot(int fid_bot) {
		this.fid_bot = fid_bot;
	}

	public void setMap_type(int map_type) {
		this.map_type = map_type;
	}

}
