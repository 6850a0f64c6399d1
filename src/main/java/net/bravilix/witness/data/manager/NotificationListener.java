/*
 * Holds the state of one sign-in in plain fields with getters and setters; LoginChecker reads the
 * account and password from it. Which of phone, email or witnessNumber counts as the account
 * depends on loginType, so the two have to be set together. onResponse takes a keep-alive reply
 * and, on success, replaces the user info and records it.
 */
package net.bravilix.witness.data.manager;

import net.bravilix.witness.data.ResponseHandler;
import net.bravilix.witness.protocol.bean.AliveCheckResponse;
import net.bravilix.witness.protocol.json_obj.UserInfo;

/**
 * The login session: how and as whom the user signed in, the token the server gave, and the
 * user's info. As a ResponseHandler it takes the keep-alive answer and refreshes the user info.
 */
public class NotificationListener implements ResponseHandler {

	/**
	 * The token from the server; getToken returns it.
	 */
	public String accessToken;
	public String ssoId;
	public String authInfo;

	private UserInfo userInfo;
	private String username;
	/**
	 * Exposed as getUid and set through setUserId.
	 */
	private long userId;
	/**
	 * Logged out until setLoginState changes it.
	 */
	private LoginState loginState = LoginState.LOGOUT;
	/**
	 * Null until set, and then getAccount gives null.
	 */
	private LoginType loginType;
	private String password;
	private String phone;
	private String email;
	private String witnessNumber;

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public long getUid() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public LoginState getLoginState() {
		return loginState;
	}

	public void setLoginState(LoginState loginState) {
		this.loginState = loginState;
	}

	public LoginType getLoginType() {
		return loginType;
	}

	public void setLoginType(LoginType loginType) {
		this.loginType = loginType;
	}

	public String getToken() {
		return accessToken;
	}

	/** The phone, email or witness number the user signed in with; null for other ways. */
	public String getAccount() {
		// Example: with loginType PHONE, the phone is returned even if an email is also set.
		if (loginType == LoginType.PHONE) {
			return phone;
		} else if (loginType == LoginType.EMAIL) {
			return email;
		} else if (loginType == LoginType.WITNESS_NUMBER) {
			return witnessNumber;
		}
		return null;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getWitnessNumber() {
		return witnessNumber;
	}

	public void setWitnessNumber(String witnessNumber) {
		this.witnessNumber = witnessNumber;
	}

	@Override
	public void onResponse(int error, Object request, Object response) {
		// The cast requires response to be an AliveCheckResponse (or null); any other type throws
		// a ClassCastException.
		AliveCheckResponse r = (AliveCheckResponse) response;
		// Only error 0 together with result 100 and a user info counts as success; any other reply
		// keeps the old info.
		if (error == 0 && r != null && r.getResult() == 100 && r.getUserinfo() != null) {
			userInfo = r.getUserinfo();
			// record() is called only on info newly taken from a successful reply.
			userInfo.record();
		}
	}
}
