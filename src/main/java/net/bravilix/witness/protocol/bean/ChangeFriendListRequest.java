/*
 * Request body for one change to a relation list; callers set the list type, an Action's value and
 * the target uid before sending.
 */
package net.bravilix.witness.protocol.bean;

/**
 * Adds user uid to, or deletes it from, one relation list (type is a Friend.Type value).
 */
public class ChangeFriendListRequest extends Request {

	/**
	 * action is stored as a plain int, so pass ADD.value (1) or DELETE.value (2), not the enum
	 * itself.
	 */
	public enum Action {
		ADD(1), DELETE(2);

		public final int value;

		Action(int value) {
			this.value = value;
		}
	}

	int type;
	int action;
	long uid;

	public void setType(int type) {
		this.type = type;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

}
