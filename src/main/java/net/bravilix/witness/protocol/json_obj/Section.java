/*
 * Holds a section's corners as integer micro-degrees, which Jackson reads through the fields.
 */
package net.bravilix.witness.protocol.json_obj;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;

/**
 * A map section: its id and its rectangle (micro-degrees, corner 1 south-west, corner 2
 * north-east).
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class Section {

	long id;
	long latE61;
	long latE62;
	long lonE61;
	long lonE62;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Each getter divides by 1E6 in double, so 30274085 gives 30.274085.
	 */
	public double getLat1() {
		return latE61 / 1E6;
	}

	public double getLat2() {
		return latE62 / 1E6;
	}

	public double getLon1() {
		return lonE61 / 1E6;
	}

	public double getLon2() {
		return lonE62 / 1E6;
	}

}
