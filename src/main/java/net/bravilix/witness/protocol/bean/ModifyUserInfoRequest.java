/*
 * Request body for profile and password changes; every field starts null and gets a value only
 * through the setters the caller uses.
 */
package net.bravilix.witness.protocol.bean;

/**
 * Changes the user's info; only the fields set are changed. A password change sends the old and
 * the new password.
 */
public class ModifyUserInfoRequest extends Request {

	String gender;
	String birthday;
	String avatar;
	String cover;
	/**
	 * The password pair has setters only; for a change set both, password_ori to the current
	 * password and password_new to the replacement.
	 */
	String password_ori;
	String password_new;

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setPassword_ori(String password_ori) {
		this.password_ori = password_ori;
	}

	public void setPassword_new(String password_new) {
		this.password_new = password_new;
	}

}
