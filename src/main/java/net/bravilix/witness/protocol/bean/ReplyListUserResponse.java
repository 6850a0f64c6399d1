/*
 * Holds a page of ReplyUser items plus the owner's nickname and avatar, sent once per page; nextID
 * becomes the next request's id_from.
 */
package net.bravilix.witness.protocol.bean;

import java.util.List;
import net.bravilix.witness.protocol.json_obj.ReplyUser;

/**
 * One page of a user's replies, with the user's name and avatar.
 */
public class ReplyListUserResponse extends Response {

	List<ReplyUser> replies;
	long nextID;
	String nickname;
	String avatar;

	public List<ReplyUser> getReplies() {
		return replies;
	}

	public long getNextID() {
		return nextID;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

}
