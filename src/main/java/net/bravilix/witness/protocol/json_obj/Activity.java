/*
 * Describes an event parsed from JSON; getID returns aid so the event can be used wherever an
 * Identifiable is expected, and the two corner pairs bound its area in micro-degrees.
 */
package net.bravilix.witness.protocol.json_obj;

import net.bravilix.witness.data.Identifiable;
import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;

/**
 * An event: state 1 is open; attr bits: 4 join only inside the area, 16 needs a bound phone, 32
 * shown only inside the area. desc is the url of its page.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class Activity implements Identifiable {

	long aid;
	String title;
	String logo;
	String desc;
	int state;
	/**
	 * Test a bit with (attr & 4) != 0; e.g. attr 20 is 16 plus 4, so joining needs a bound phone
	 * and presence inside the area, while the event is still shown outside it.
	 */
	int attr;
	int lat1E6;
	int lat2E6;
	int lon1E6;
	int lon2E6;

	public long getAid() {
		return aid;
	}

	public String getTitle() {
		return title;
	}

	public String getLogo() {
		return logo;
	}

	public String getDesc() {
		return desc;
	}

	public int getState() {
		return state;
	}

	public int getAttr() {
		return attr;
	}

	public int getLat1E6() {
		return lat1E6;
	}

	public int getLat2E6() {
		return lat2E6;
	}

	public int getLon1E6() {
		return lon1E6;
	}

	public int getLon2E6() {
		return lon2E6;
	}

	@Override
	public long getID() {
		return aid;
	}

}
