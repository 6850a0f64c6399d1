/*
 * A plain bean whose field names match the friend table columns, so DatabaseManager reads and
 * writes it by reflection. The uid is its key both in the table and as its Identifiable id.
 */
package net.bravilix.witness.data.db.bean;

import net.bravilix.witness.data.Identifiable;

/**
 * Another user as a row of the friend table and of the relation lists. type holds the relation
 * bits (Type values); black is 1 when the user is on my blacklist.
 */
public class Friend implements Identifiable {

	public static enum Type {
		TYPE_FOLLOWER(1), TYPE_FOLLOWING(2), TYPE_FRIEND(3), TYPE_BLACK_LIST(4);

		public final int value;

		Type(int value) {
			this.value = value;
		}
	}

	/**
	 * Primary key of the friend table, so inserting a row with the same uid replaces the old one.
	 */
	long uid;
	String nickname;
	String avatar;
	int gender;
	String description;
	int type;
	int black;

	/**
	 * Lists keyed by Identifiable use the uid.
	 */
	@Override
	public long getID() {
		return uid;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setBlack(int black) {
		this.black = black;
	}
}
