/*
 * A plain message bean that DatabaseManager stores by field name and that can be passed between
 * components as a Parcelable. writeToParcel writes the fields in a fixed order and CREATOR reads
 * them back in the same order, so a new field has to go into both at the same place.
 */
package net.bravilix.witness.data.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One chat message, a row of the message table (_id, sender, session, type, content, time, status).
 */
public class Message implements Parcelable {

	public static enum MessageStatus {
		MESSAGE_STATUS_SENDING, MESSAGE_STATUS_OK, MESSAGE_STATUS_FAIL
	}

	/**
	 * value is the number kept in the type field.
	 */
	public static enum MessageType {
		MESSAGE_TYPE_TEXT(0), MESSAGE_TYPE_FOLLOW(1), MESSAGE_TYPE_SERVER(2);

		public final int value;

		MessageType(int value) {
			this.value = value;
		}
	}

	/**
	 * 0 until the row is stored; DatabaseManager then leaves the column out so SQLite assigns the
	 * id.
	 */
	long id;
	long sender;
	/**
	 * The conversation key, by which RecentMessageData groups messages.
	 */
	long session;
	int type;
	String content;
	long time;
	int status;

	/**
	 * Needed by DatabaseManager.query, which creates beans with newInstance.
	 */
	public Message() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getSender() {
		return sender;
	}

	public void setSender(long sender) {
		this.sender = sender;
	}

	public long getSession() {
		return session;
	}

	public void setSession(long session) {
		this.session = session;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The order must match createFromParcel, because a mismatch shifts every later read.
		out.writeLong(id);
		out.writeLong(sender);
		out.writeLong(session);
		out.writeInt(type);
		out.writeString(content);
		out.writeLong(time);
		out.writeInt(status);
	}

	public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
		public Message createFromParcel(Parcel in) {
			Message m = new Message();
			m.id = in.readLong();
			m.sender = in.readLong();
			m.session = in.readLong();
			m.type = in.readInt();
			// readString gives back null for a content that was written as null.
			m.content = in.readString();
			m.time = in.readLong();
			m.status = in.readInt();
			return m;
		}

		public Message[] newArray(int size) {
			return new Message[size];
		}
	};
}
