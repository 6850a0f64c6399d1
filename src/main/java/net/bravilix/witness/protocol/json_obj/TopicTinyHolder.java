/*
 * Groups TopicTiny entries with a ts value and a Section whose id and two coordinate pairs are
 * read and written through this class. Every id and coordinate accessor goes straight to the
 * section field. setSection must therefore run first, or those calls throw NullPointerException.
 */
package net.bravilix.witness.protocol.json_obj;

import java.util.ArrayList;
import java.util.List;

public class TopicTinyHolder {

	long ts;
	Section section;
	List<TopicTiny> topics;

	public long getId() {
		return section.id;
	}

	/**
	 * Divides by the double 1E6, so a stored 31230000 reads as 31.23; the E6 getters return the
	 * raw values.
	 */
	public double getLat1() {
		return section.latE61 / 1E6;
	}

	public double getLat2() {
		return section.latE62 / 1E6;
	}

	public long getLatE61() {
		return section.latE61;
	}

	public long getLatE62() {
		return section.latE62;
	}

	public double getLon1() {
		return section.lonE61 / 1E6;
	}

	public double getLon2() {
		return section.lonE62 / 1E6;
	}

	public long getLonE61() {
		return section.lonE61;
	}

	public long getLonE62() {
		return section.lonE62;
	}

	public Section getSection() {
		return section;
	}

	public List<TopicTiny> getTopics() {
		return topics;
	}

	public long getTs() {
		return ts;
	}

	/**
	 * Creates the list on first use, so put works on a fresh instance, while getTopics stays null
	 * until then.
	 */
	public void put(TopicTiny tiny) {
		if (topics == null) {
			topics = new ArrayList<TopicTiny>();
		}

		topics.add(tiny);
	}

	public void setId(long id) {
		section.id = id;
	}

	public void setLatE61(long latE61) {
		section.latE61 =  latE61;
	}

	public void setLatE62(long latE62) {
		section.latE62 = latE62;
	}

	public void setLonE61(long lonE61) {
		section.lonE61 = lonE61;
	}

	public void setLonE62(long lonE62) {
		section.lonE62 = lonE62;
	}

	public void setSection(Section section) {
		this.section = section;
	}

	public void setTopics(List<TopicTiny> topics) {
		this.topics = topics;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}

}
