/*
 * Extends the list form of a topic with its posts and author. convertToTopicLite reduces it to the
 * plain TopicLite that the map and lists use.
 */
package net.bravilix.witness.protocol.json_obj;

import java.util.List;
import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;

/**
 * A topic with its contents (the first post and what was appended) and its author.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class Topic extends TopicLite1 {

	List<TopicContent> contents;
	UserInfo user;
	long usrID;

	public List<TopicContent> getContents() {
		return contents;
	}

	public UserInfo getUser() {
		return user;
	}

	public long getUsrID() {
		return usrID;
	}

	/**
	 * Copies every TopicLite field by hand, leaving out replyCount, contents, user and usrID. A
	 * field added to TopicLite must be added here too.
	 */
	public TopicLite convertToTopicLite() {
		TopicLite lite = new TopicLite();
		lite.setTid(tid);
		lite.setTitle(title);
		lite.setNickname(nickname);
		lite.setPostTime(postTime);
		lite.setCover(cover);
		lite.setLocation(location);
		lite.setHot(hot);
		lite.setLatE6(latE6);
		lite.setLonE6(lonE6);
		lite.setStatus(status);
		lite.setAid(aid);
		lite.anonymous = anonymous;
		return lite;
	}

}
