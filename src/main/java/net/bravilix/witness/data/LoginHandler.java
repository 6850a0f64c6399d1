/*
 * Handles the reply to a login request. When error is 0 and result is 100, it records the user and
 * fills the session held by AppState, or a new one if none exists, with the user, ID, token and
 * LOGIN state. It then stores the session in AppState and through SessionLoader and runs the
 * follow-up steps in order: push-ID handling, a database save, setting the alias, a black-list ID
 * request, and a "login" event on EventBus. SessionHandler.login sends its requests with this
 * handler.
 */
package net.bravilix.witness.data;

import android.text.TextUtils;

import net.bravilix.witness.App;
import net.bravilix.witness.data.db.DatabaseManager;
import net.bravilix.witness.data.db.bean.Friend;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.data.manager.FriendManager;
import net.bravilix.witness.data.manager.LocationUploadManager;
import net.bravilix.witness.data.manager.LoginState;
import net.bravilix.witness.data.manager.NotificationListener;
import net.bravilix.witness.data.message.NetworkManager;
import net.bravilix.witness.protocol.bean.LoginRequest;
import net.bravilix.witness.protocol.bean.LoginResponse;
import net.bravilix.witness.protocol.bean.ThirdLoginRequest;
import net.bravilix.witness.protocol.json_obj.UserInfo;
import net.bravilix.witness.util.PreferenceHelper;
import net.bravilix.witness.util.thirdpartyaccount.SessionLoader;

import com.fenlevo.utils.FileLogger;
import com.selrerix.SelreRixUtil;

import org.simple.eventbus.EventBus;

public class LoginHandler implements ResponseHandler {
    /**
     * Reads the push ID from either request type; any other request type is logged and ignored. An
     * empty ID clears the "uppushid1" preference and disables NetworkManager, while a non-empty ID
     * changes nothing here.
     */
    private void uploadPushId(Object object) {
        String pushId = null;
        if (object instanceof ThirdLoginRequest) {
            ThirdLoginRequest thirdLoginRequest = (ThirdLoginRequest) object;
            pushId = thirdLoginRequest.getPush_id();
        } else if (object instanceof LoginRequest) {
            LoginRequest loginRequest = (LoginRequest) object;
            pushId = loginRequest.getPush_id();
        } else {
            FileLogger.logError("LoginHandler", "upLoadPushID instance error");
            return;
        }

        if (TextUtils.isEmpty(pushId)) {
            PreferenceHelper.putString(App.getContext(), "uppushid1", "");
            NetworkManager.getInstance().setEnabled(false);
        }
    }

    @Override
    public void onResponse(int error, Object request, Object response) {
        LoginResponse loginResponse = (LoginResponse) response;
        if (error == 0 && loginResponse != null && loginResponse.getResult() == 100) {
            UserInfo user = loginResponse.getUserinfo();
            user.record();

            // Reusing the existing session lets fields not set below, such as account, password
            // and login type, carry over from the earlier login.
            NotificationListener listener = AppState.getInstance().getSession();
            if(listener == null) {
                listener = new NotificationListener();
            }
            listener.setUserInfo(user);
            listener.setUsername(user.getUsername());
            listener.setUserId(user.getUserid());
            listener.accessToken = loginResponse.getToken();
            listener.setLoginState(LoginState.LOGIN);
            listener.setLoginType(listener.getLoginType());
            AppState.getInstance().setSession(listener);
            new SessionLoader(App.getContext()).save(listener);

            user.setLastUpdate();

            if (user.getReg() != 0) {
                LocationUploadManager.getInstance().resetUploadTime();
            }

            uploadPushId(request);
            DatabaseManager.getInstance().save();
            SelreRixUtil.setAlias(App.getContext());

            FriendManager.getInstance().requestFriendIds(Friend.Type.TYPE_BLACK_LIST.value);

            EventBus.getDefault().post("login");
        } else {
            // A null response leaves result at 0, so only a reply carrying 302 or 303 resets
            // AppState. SessionHandler.showError maps these two codes to the password-error and
            // account-not-exist messages.
            int result = 0;
            if(loginResponse != null) {
                result = loginResponse.getResult();
            }
            if(result == 302 || result == 303) {
                AppState.getInstance().reset();
            }
        }
    }
}
