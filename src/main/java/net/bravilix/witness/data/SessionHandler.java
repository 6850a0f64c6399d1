/*
 * Turns session and request failures into user-facing steps. showError maps a network error code
 * and a server result code to a dialog, a toast, a new login or the logged-in-elsewhere flow.
 * login resends the saved account and password with a LoginHandler, and falls back to a logout
 * event and a login prompt when either value is missing. handleLoggedInElsewhere posts "logout",
 * then either shows a notice that is not cancelable or, when App.isAppRunning reports false,
 * starts the push service and sets pendingLogoutNotice. All members are static.
 */
package net.bravilix.witness.data;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import net.bravilix.witness.App;
import net.bravilix.witness.R;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.data.manager.LoginType;
import net.bravilix.witness.data.manager.NotificationListener;
import net.bravilix.witness.data.message.HttpRequest;
import net.bravilix.witness.data.message.NetworkTask;
import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.LoginRequest;
import net.bravilix.witness.protocol.bean.LoginResponse;
import net.bravilix.witness.ui.activity.MainActivity;
import net.bravilix.witness.ui.dialogs.AlertDialogBuilder;
import net.bravilix.witness.ui.dialogs.LoginPromptDialog;
import net.bravilix.witness.util.MessageActivity;
import net.bravilix.witness.util.ToastHelper;

import com.push.PushManager;
import com.fenlevo.utils.FileLogger;

import org.simple.eventbus.EventBus;

public class SessionHandler {
    /**
     * Set when the logged-in-elsewhere notice was not shown because the app was not running;
     * cleared when the user confirms the notice.
     */
    public static boolean pendingLogoutNotice = false;

    /**
     * Logs in again asynchronously with the stored credentials; showError calls it for result 401.
     */
    public static void autoLogin() {
        login(false);
    }

    /**
     * A null activity shows nothing. Only error 0 looks at result: errors 1 to 5 show fixed
     * toasts, and any other error shows nothing. Results 100 and 301 are silent, 401 logs in
     * again, 402 starts the logged-in-elsewhere flow, and an unlisted result such as 999 shows a
     * dialog with the raw code.
     */
    public static void showError(final Activity activity, int error, int result) {
        if (activity == null) {
            return;
        }
        switch (error) {
            case 0:
                switch (result) {
                    case 100:
                        break;
                    case 201:
                        showErrorRes(activity, R.string.error, R.string.email_registered);
                        break;
                    case 202:
                        showErrorRes(activity, R.string.error, R.string.email_format_error);
                        break;
                    case 203:
                        showErrorRes(activity, R.string.error, R.string.phone_binded);
                        break;
                    case 204:
                        showErrorRes(activity, R.string.error, R.string.witnum_used);
                        break;
                    case 205:
                        showErrorRes(activity, R.string.error, R.string.witnum_error);
                        break;
                    case 206:
                        showErrorRes(activity, R.string.error, R.string.qq_binded_error);
                        break;
                    case 207:
                        showErrorRes(activity, R.string.error, R.string.weibo_binded_error);
                        break;
                    case 208:
                        showErrorRes(activity, R.string.error, R.string.weixin_binded_error);
                        break;
                    case 301:
                        break;
                    case 302:
                        showErrorRes(activity, R.string.error, R.string.password_error);
                        break;
                    case 303:
                        showErrorRes(activity, R.string.error, R.string.accoun_not_exist);
                        break;
                    case 304:
                        showErrorRes(activity, R.string.error, R.string.code_error);
                        break;
                    case 305:
                        showErrorRes(activity, R.string.error, R.string.ori_password_error);
                        break;
                    case 306:
                        showErrorRes(activity, R.string.error, R.string.send_sms_error);
                        break;
                    case 307:
                        showErrorRes(activity, R.string.error, R.string.birthday_error);
                        break;
                    case 401:
                        autoLogin();
                        break;
                    case 402:
                        handleLoggedInElsewhere(activity);
                        break;
                    case 403:
                        showErrorRes(activity, R.string.error, R.string.phone_cant_modify);
                        break;
                    case 404:
                        showErrorRes(activity, R.string.error, R.string.email_cant_modify);
                        break;
                    case 405:
                        showErrorRes(activity, R.string.error, R.string.witnum_can_only_modify_once);
                        break;
                    case 406:
                        // From here on the cases show toasts, so the title argument has no effect.
                        showToastRes(activity, R.string.error, R.string.like_self_topic);
                        break;
                    case 407:
                        showToastRes(activity, R.string.error, R.string.like_self_reply);
                        break;
                    case 408:
                        showToastRes(activity, R.string.error, R.string.like_repeat);
                        break;
                    case 410:
                        showToastRes(activity, R.string.error, R.string.already_added_topic_in_favorites);
                        break;
                    case 411:
                        showToastRes(activity, 0, R.string.topic_deleted);
                        break;
                    case 412:
                        showToastRes(activity, 0, R.string.reply_deleted);
                        break;
                    case 413:
                        showToastRes(activity, 0, R.string.reply_sub_deleted);
                        break;
                    case 414:
                        showToastRes(activity, 0, R.string.topic_append_time_excid);
                        break;
                    case 415:
                        showToastRes(activity, 0, R.string.topic_pic_count_excid);
                        break;
                    case 416:
                        showToastRes(activity, 0, R.string.append_time_exid);
                        break;
                    case 418:
                        showToastRes(activity, 0, R.string.you_have_been_forbidden_temp);
                        break;
                    case 419:
                        showToastRes(activity, 0, R.string.you_have_been_forbidden_forever);
                        break;
                    default:
                        showErrorMessage(activity, R.string.error, "错误码：" + result);
                        break;
                }
                break;
            // The error values below ignore result completely.
            case 1:
                showToastRes(activity, R.string.error, R.string.nonet);
                break;
            case 3:
                showToastRes(activity, R.string.error, R.string.connect_timeout);
                break;
            case 2:
                showToastRes(activity, R.string.error, R.string.network_error);
                break;
            case 4:
                showToastRes(activity, R.string.error, R.string.data_error);
                break;
            case 5:
                showToastRes(activity, R.string.error, R.string.server_data_error);
                break;
        }
    }

    /**
     * Shows a titled dialog whose single confirm button only dismisses it.
     */
    public static void showErrorMessage(Activity activity, int titleId, String message) {
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity);
        alertDialogBuilder.setTitle(titleId);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * The context argument is used only to start the push service; the notice is built on
     * App.getCurrentActivity() instead.
     */
    public static void handleLoggedInElsewhere(Context context) {
        final Activity activity = App.getCurrentActivity();

        // setVisible(true) is called on a new LoginPromptDialog before any check, so it runs in
        // every case, including when no activity is current.
        final LoginPromptDialog loading = new LoginPromptDialog();

        loading.setVisible(true);
        boolean appRunning = App.isAppRunning(App.getContext().getPackageName(), App.getContext());
        FileLogger.logDebug("DefaultDataHandler", "onOtherLogin");
        // Posted before the branch, so listeners get "logout" even when no notice is shown.
        EventBus.getDefault().post("logout");
        // With no current activity nothing more happens. With an activity but App.isAppRunning
        // false, the push service is started and pendingLogoutNotice is set instead of showing the
        // notice.
        if (activity == null || !appRunning) {
            if (activity != null) {
                PushManager.getInstance().start(context, null);
                pendingLogoutNotice = true;
                FileLogger.logDebug("DefaultDataHandler", "app not running");
            }
            return;
        }
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity);
        alertDialogBuilder.setMessage(R.string.loggedin_on_other_device1);
        alertDialogBuilder.setTitle(R.string.tip);
        alertDialogBuilder.setConfirmButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // Confirming clears the pending flag and sends command 110 to the push service
                // before MainActivity is checked.
                pendingLogoutNotice = false;
                PushManager.getInstance().sendCommand(110L);

                // 如果此activity不是首页，则启动首页
                if (!(activity instanceof MainActivity) && !App.isActivityRunning(MainActivity.class)) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    activity.startActivity(intent);
                }
            }
        });
        // Turning off both flags keeps back presses and outside touches from closing the notice,
        // so the confirm button's steps are what clear the pending flag.
        alertDialogBuilder.getDialog().cancelable = false;
        alertDialogBuilder.getDialog().cancelableOnTouchOutside = false;
        alertDialogBuilder.show();
    }

    /**
     * Does nothing when AppState has no session. With an account and a password it sends a
     * WITNESS_NUMBER login handled by LoginHandler; sync true calls run() in place, and false
     * calls execute(). The login type is not checked, so any session missing either value takes
     * the re-login path.
     */
    public static void login(boolean sync) {
        NotificationListener sessionInfo = AppState.getInstance().getSession();
        if (sessionInfo != null) {
            LoginRequest request = new LoginRequest();
            if (!TextUtils.isEmpty(sessionInfo.getAccount())
                    && !TextUtils.isEmpty(sessionInfo.getPassword())) {

                request.setAccount(sessionInfo.getAccount());
                request.setType(LoginType.WITNESS_NUMBER.code);
                request.setPassword(sessionInfo.getPassword());

                NetworkTask httpRequest = new HttpRequest(ServerConfig.getUrlLogin(), request, LoginResponse.class, new LoginHandler());

                if(sync) {
                    httpRequest.run();
                }
                else {
                    httpRequest.execute();
                }
            } else {
                // Without stored credentials the user is told to log in again, "logout" is posted,
                // and the login prompt is opened.
                ToastHelper toastHelper = new ToastHelper(App.getContext());
                toastHelper.show(R.string.please_relogin);

                EventBus.getDefault().post("logout");

                new LoginPromptDialog().setVisible(true);
            }
        }
    }
    /**
     * Resolves the string from the activity's resources and shows it in a dialog.
     */
    public static void showErrorRes(Activity activity, int titleId, int resId) {
        showErrorMessage(activity, titleId, activity.getResources().getString(resId));
    }

    /**
     * titleId is not used, and the activity must be a MessageActivity for the cast.
     */
    public static void showToastRes(Activity activity, int titleId, int resId) {
        ((MessageActivity) activity).showToast(resId);
    }
}
