/*
 * Extends the login body, so it also carries the token and the stored push id; it adds sso_id,
 * avatar, lang and nickname, and type chooses the provider.
 */
package net.bravilix.witness.protocol.bean;

/**
 * Logs in with a third-party account (QQ, Weibo, WeChat by type) known by its sso id; the server
 * makes the account on the first login, with this nickname and avatar.
 */
public class ThirdLoginRequest extends LoginRequest {

	String sso_id;
	String avatar;
	String lang;
	String nickname;

	public void setSso_id(String sso_id) {
		this.sso_id = sso_id;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

}
