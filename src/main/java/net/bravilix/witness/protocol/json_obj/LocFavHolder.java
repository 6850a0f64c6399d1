/*
 * Wraps one page of LocFav items with its cursor; fid_next is a boxed Long so an absent cursor
 * stays null, and favs is null when the page is absent.
 */
package net.bravilix.witness.protocol.json_obj;

import java.util.List;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;

/**
 * One page of saved places. fid_next is the cursor past the page (null or 0 at the end).
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class LocFavHolder {

	List<LocFav> favs;
	Long fid_next;

	public List<LocFav> getFavs() {
		return favs;
	}

	public Long getFid_next() {
		return fid_next;
	}

}
