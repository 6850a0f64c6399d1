/*
 * Holds the summary of a topic, filled either by Jackson or through the setters by
 * Topic.convertToTopicLite. Coordinates stay as integer micro-degrees, and getLat and getLon turn
 * them into degrees.
 */
package net.bravilix.witness.protocol.json_obj;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;

/**
 * A topic as the map and the lists show it: title, author, cover, place (micro-degrees).
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class TopicLite {

	/**
	 * TopicLite1.getID reads this as the list id of a topic.
	 */
	long tid;
	String title;
	String nickname;
	long postTime;
	String cover;
	String location;
	int hot;
	/**
	 * An int is enough here: 180 degrees is 180000000 micro-degrees, which is below the int limit.
	 */
	int latE6;
	int lonE6;
	int status;
	long aid;
	int anonymous;

	public long getTid() {
		return tid;
	}

	public void setTid(long tid) {
		this.tid = tid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public long getPostTime() {
		return postTime;
	}

	public void setPostTime(long postTime) {
		this.postTime = postTime;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getHot() {
		return hot;
	}

	public void setHot(int hot) {
		this.hot = hot;
	}

	public int getLatE6() {
		return latE6;
	}

	public void setLatE6(int latE6) {
		this.latE6 = latE6;
	}

	public int getLonE6() {
		return lonE6;
	}

	public void setLonE6(int lonE6) {
		this.lonE6 = lonE6;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getAid() {
		return aid;
	}

	public void setAid(long aid) {
		this.aid = aid;
	}

	public int getAnonymous() {
		return anonymous;
	}

	public void setAnonymous(int anonymous) {
		this.anonymous = anonymous;
	}

	/**
	 * Divides in double, so latE6 30274085 gives 30.274085. An absent value reads as 0 and gives
	 * 0.0.
	 */
	public double getLat() {
		return latE6 / 1E6;
	}

	public double getLon() {
		return lonE6 / 1E6;
	}

}
