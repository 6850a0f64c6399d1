/*
 * Receives the session from login and the profile from requestUserInfo; when login fails the
 * session is null.
 */
package net.bravilix.witness.util.thirdpartyaccount;

import net.bravilix.witness.data.manager.NotificationListener;
import net.bravilix.witness.protocol.json_obj.UserInfo;

/**
 * Answers of a third-party sign-in; result 0 is success, -3 means the service's app is missing.
 */
public interface ThirdPartyLoginListener {

	void onLoginResult(int result, NotificationListener session);

	void onUserInfoResult(int result, UserInfo userInfo);
}
