/*
 * Holds one reply as Jackson reads it from the server. Fields are bound directly because field
 * visibility is ANY, so anonymous and replySubs are filled even though they have no setters. getID
 * exposes rid so replies can sit in Identifiable lists, and getLocationProCity shortens location
 * through ReplySub.proCity. append lets the client add a sub reply locally while keeping the count
 * in step.
 */
package net.bravilix.witness.protocol.json_obj;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import java.util.ArrayList;
import java.util.List;

import net.bravilix.witness.data.Identifiable;

/**
 * A reply to a topic, with the first of its sub replies and their count. status bit 2 marks a
 * reply shown before the server has it.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class Reply implements Identifiable {

	/**
	 * Returned by both getRid and getID, so the list id of a reply is its reply id.
	 */
	private long rid;
	private long userid;
	private String nickname;
	private String avatar;
	private String content;
	private Long postTime;
	private String location;
	private int anonymous;
	private int likeCount;
	private int liked;
	private int status;
	/**
	 * The count of all sub replies, which can exceed replySubs.size() because the list holds only
	 * the first ones. append raises both together: a count of 5 with 1 listed becomes 6 with 2.
	 */
	private int replySubCount;
	private List<ReplySub> replySubs;

	/**
	 * Adds a sub reply at the end and counts it.
	 */
	public void append(ReplySub sub) {
		// The list is null when the JSON had none, so it is made on the first append.
		if (replySubs == null) {
			replySubs = new ArrayList<ReplySub>();
		}
		replySubs.add(sub);
		replySubCount++;
	}

	public int getAnonymous() {
		return anonymous;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getContent() {
		return content;
	}

	@Override
	public long getID() {
		return rid;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public int getLiked() {
		return liked;
	}

	public String getLocationProCity() {
		return ReplySub.proCity(location);
	}

	public String getNickname() {
		return nickname;
	}

	public Long getPostTime() {
		return postTime;
	}

	public int getReplySubCount() {
		return replySubCount;
	}

	public List<ReplySub> getReplySubs() {
		return replySubs;
	}

	public long getRid() {
		return rid;
	}

	public int getStatus() {
		return status;
	}

	public long getUserid() {
		return userid;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public void setLiked(int liked) {
		this.liked = liked;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPostTime(Long postTime) {
		this.postTime = postTime;
	}

	public void setReplySubCount(int replySubCount) {
		this.replySubCount = replySubCount;
	}

	public void setRid(long rid) {
		this.rid = rid;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

}
