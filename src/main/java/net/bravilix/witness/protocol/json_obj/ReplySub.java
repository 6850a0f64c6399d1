/*
 * Holds one sub reply as Jackson reads it, binding fields directly, so ref_userid and anonymous
 * are filled without getters. Reply and ReplySub both format their location through the shared
 * package-level proCity, which drops the first colon-separated part and joins the rest.
 */
package net.bravilix.witness.protocol.json_obj;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import android.text.TextUtils;

/**
 * A reply to a reply, numbered by floor; ref_* name the sub reply it answers. status bit 2 marks
 * one shown before the server has it.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class ReplySub {

	private long rsid;
	/**
	 * Boxed, unlike rsid, so an absent or null user id stays null instead of becoming 0.
	 */
	private Long userid;
	private String nickname;
	private String content;
	private String location;
	private int floor;
	private String ref_nickname;
	private Long ref_userid;
	private int anonymous;
	private int status;

	/**
	 * The province and city of a location "country:province:city", e.g. "中国:浙江:杭州" gives
	 * "浙江杭州"; a location without parts is given back as it is, and none gives "".
	 */
	static String proCity(String location) {
		// TextUtils.isEmpty covers both null and "", and a string with no colon has nothing to
		// drop. Only null is turned into "", so callers never get null back.
		if (TextUtils.isEmpty(location) || location.indexOf(':') < 0) {
			return location == null ? "" : location;
		}
		// The cut is made only at the first colon, and later colons are removed: "a:b:c:d" gives
		// "b:c:d" and then "bcd".
		return location.substring(location.indexOf(':') + 1).replace(":", "");
	}

	public int getAnonymous() {
		return anonymous;
	}

	public String getContent() {
		return content;
	}

	public int getFloor() {
		return floor;
	}

	public String getLocationProCity() {
		return proCity(location);
	}

	public String getNickname() {
		return nickname;
	}

	public String getRef_nickname() {
		return ref_nickname;
	}

	public long getRsid() {
		return rsid;
	}

	public int getStatus() {
		return status;
	}

	public Long getUserid() {
		return userid;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setFloor(int floor) {
		this.floor = floor;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setRef_nickname(String ref_nickname) {
		this.ref_nickname = ref_nickname;
	}

	public void setRef_userid(Long ref_userid) {
		this.ref_userid = ref_userid;
	}

	public void setRsid(long rsid) {
		this.rsid = rsid;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setUserid(Long userid) {
		this.userid = userid;
	}

}
