/*
 * Shows the signed-in user's profile from the UserInfo held by AppState and lets most rows be
 * edited. Nickname, id and description are edited in InputLongTextActivity and come back through
 * onActivityResult, which updates the row and DatabaseManager. Gender and birthday are written to
 * the database and the row first, and then sent in a ModifyUserInfoRequest with no response
 * handler. An avatar goes from the image picker through onImagesSelected to ImageUploader and then
 * to updateAvatar. updateAvatar stores the new URL only after the server returns result 100, and
 * then redraws the image with refreshAvatar. UserInfo.setLastUpdate is called before each local
 * change.
 */
package net.bravilix.witness.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.fenlevo.utils.FileLogger;
import com.fenlevo.utils.annotation.BindView;
import com.fenlevo.utils.annotation.LayoutRes;
import com.fenlevo.utils.network.NetworkUtils;

import net.bravilix.witness.BuildFlags;
import net.bravilix.witness.R;
import net.bravilix.witness.data.ResponseHandler;
import net.bravilix.witness.data.SessionHandler;
import net.bravilix.witness.data.db.DatabaseManager;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.data.message.ImageUploader;
import net.bravilix.witness.data.message.NetworkTask;
import net.bravilix.witness.data.message.UploadCallback;
import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.ModifyUserInfoRequest;
import net.bravilix.witness.protocol.bean.ModifyUserInfoResponse;
import net.bravilix.witness.protocol.json_obj.UserInfo;
import net.bravilix.witness.ui.base.BaseLoadActivity;
import net.bravilix.witness.ui.dialogs.DateDialogBuilder;
import net.bravilix.witness.ui.dialogs.ImagePicker;
import net.bravilix.witness.ui.dialogs.ImageSelectListener;
import net.bravilix.witness.ui.dialogs.OnDateSetListener;
import net.bravilix.witness.ui.dialogs.SexPickerDialog;
import net.bravilix.witness.util.DateParts;
import net.bravilix.witness.util.ImageLoader;
import net.bravilix.witness.util.ImageUrlHelper;

import ru.truba.touchgallery.GalleryUrlActivity;

/**
 * Views are bound from the annotated fields, and onClick compares the clicked view by reference
 * against those fields to choose the action.
 */
@LayoutRes(layoutId = R.layout.activity_profile)
public class ProfileActivity extends BaseLoadActivity implements ImageSelectListener, OnDateSetListener {

    @BindView(viewId = R.id.back, clickable = true)
    View backButton;
    @BindView(viewId = R.id.title_text)
    TextView titleText;

    /**
     * The whole header row opens the image picker, while a tap on the image itself opens the
     * full-screen viewer.
     */
    @BindView(viewId = R.id.head_root, clickable = true)
    View headRoot;
    @BindView(viewId = R.id.head_image, clickable = true)
    ImageView headImage;
    /**
     * Each row shares one item layout with name, value_text and divider children, which
     * setupViews, bindData and showValue look up by id.
     */
    @BindView(viewId = R.id.nick, clickable = true)
    View nickItem;
    @BindView(viewId = R.id.id, clickable = true)
    View idItem;
    @BindView(viewId = R.id.sex, clickable = true)
    View sexItem;
    @BindView(viewId = R.id.birthday, clickable = true)
    View birtdayItem;
    @BindView(viewId = R.id.description, clickable = true)
    View descriptionItem;

    /**
     * Fills only the static labels, leaving the values for bindData, and hides the divider under
     * the id row.
     */
    @Override
    protected void setupViews() {
        ((TextView) nickItem.findViewById(R.id.name)).setText(R.string.nick);
        ((TextView) idItem.findViewById(R.id.name)).setText(R.string.witness_id);
        ((TextView) sexItem.findViewById(R.id.name)).setText(R.string.sex);
        ((TextView) birtdayItem.findViewById(R.id.name)).setText(R.string.birthday);
        ((TextView) descriptionItem.findViewById(R.id.name)).setText(R.string.simple_profile);

        idItem.findViewById(R.id.divider).setVisibility(View.GONE);
        titleText.setText(R.string.personal_info);
    }

    /**
     * Reads every value from the AppState UserInfo, so it shows whatever the database updates have
     * left there.
     */
    @Override
    protected void bindData() {
        UserInfo userInfo = AppState.getInstance().getUserInfo();
        ((TextView) nickItem.findViewById(R.id.value_text)).setText(userInfo.getNickname());
        ((TextView) idItem.findViewById(R.id.value_text)).setText(userInfo.getUsername());
        ((TextView) sexItem.findViewById(R.id.value_text)).setText(userInfo.getSexName());

        showBirthday(userInfo.getBirthdayLong());

        refreshAvatar();

        ((TextView) descriptionItem.findViewById(R.id.value_text)).setText(userInfo.getDescription());
        titleText.setText(R.string.personal_info);
    }

    /**
     * Dates are joined without padding, so DateParts fields 1990, 5 and 3 show as "1990-5-3".
     */
    private void showBirthday(long birthday) {
        // timestamps before 1900-01-01 (UTC+8) count as an unset birthday
        if (birthday >= -2209017600000L) {
            DateParts birthdayData = new DateParts(birthday);
            String birthdayStr = birthdayData.year + "-" + birthdayData.month + "-" + birthdayData.day;
            ((TextView) birtdayItem.findViewById(R.id.value_text)).setText(birthdayStr);
        } else
            ((TextView) birtdayItem.findViewById(R.id.value_text)).setText(R.string.unknown_birthday);
    }

    /**
     * The input type also serves as the request code, so onActivityResult can tell which row the
     * edited text belongs to. The current value is passed as "content" so the editor starts from
     * it.
     */
    private void editText(int inputType, View view) {
        Intent intent = new Intent(this, InputLongTextActivity.class);
        intent.putExtra("content", ((TextView) view.findViewById(R.id.value_text)).getText().toString());
        intent.putExtra("inputtype", inputType);
        startActivityForResult(intent, inputType);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton)
            finish();
        else if (v == headRoot) {
            // Selection comes back through onImagesSelected.
            new ImagePicker(ProfileActivity.this).handler.selectImages(this, 1, true, true).setMaxSize(300).show();

        } else if (v == nickItem) {
            // Request codes 10000, 10001 and 10004 must match the branches in onActivityResult.
            editText(10000, v);
        } else if (v == idItem) {
            // The id can be edited only while the username starts with "witness". Once an edit
            // comes back, onActivityResult disables the row.
            if (AppState.getInstance().getUserInfo().getUsername().startsWith("witness"))
                editText(10001, v);
        } else if (v == descriptionItem) {
            editText(10004, v);
        } else if (v == sexItem) {
            final SexPickerDialog sexDialog = new SexPickerDialog(this);
            // The picker's list index is mapped to a gender value by getSexValue before it is
            // sent.
            sexDialog.dialog.getContent().getList().clickListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ModifyUserInfoRequest request = new ModifyUserInfoRequest();
                    // The gender travels as a string in the request and is parsed back to an int
                    // for the database.
                    request.setGender(sexDialog.getSexValue(which) + "");

                    AppState.getInstance().getUserInfo().setLastUpdate();

                    DatabaseManager.getInstance().updateGender(Integer.valueOf(request.getGender()).intValue());

                    ((TextView) sexItem.findViewById(R.id.value_text)).setText(AppState.getInstance().getUserInfo()
                            .getSexName());

                    // With a null handler, the server's answer does not change the row, which
                    // already shows the new value.
                    NetworkTask nt = new NetworkTask(ServerConfig.getUrlModifyUserInfo(), request,
                            ModifyUserInfoResponse.class, null);
                    nt.execute();
                }
            };
            sexDialog.dialog.show();
        } else if (v == birtdayItem) {
            showBirthdayPicker();
        } else if (v == headImage) {
            Intent intent = new Intent(this, GalleryUrlActivity.class);
            Bundle b = new Bundle();
            ArrayList<String> urls = new ArrayList<String>();

            // The uploaded avatar is preferred, avatar_d is the fallback, and when both are empty
            // the viewer is not opened.
            String url = AppState.getInstance().getUserInfo().getAvatar();
            if (TextUtils.isEmpty(url)) {
                url = AppState.getInstance().getUserInfo().getAvatar_d();
                if (TextUtils.isEmpty(url))
                    return;
            }
            if (url.startsWith("http://") || url.startsWith("https://")) {
                urls.add(url);
                b.putStringArrayList("urls", urls);
            } else {
                urls.add(url);
                b.putStringArrayList("files", urls);
            }

            b.putInt("index", 0);
            intent.putExtras(b);
            startActivity(intent);
        }
    }

    /**
     * Opens the picker at the stored birthday; the chosen date comes back through onDateSet
     * because this activity is the listener.
     */
    private void showBirthdayPicker() {
        UserInfo userInfo = AppState.getInstance().getUserInfo();

        DateDialogBuilder dateDialog = new DateDialogBuilder(this);
        dateDialog.setTimestamp(userInfo.getBirthdayLong());
        dateDialog.setOnDateSetListener(this).show();
	}

    private void showValue(String value, View view) {
        ((TextView) view.findViewById(R.id.value_text)).setText(value);
    }

    /**
     * A reply counts as success only when reason is 0 and the result is 100. It then applies
     * either the birthday or the gender from the request, with the birthday checked first.
     */
    ResponseHandler modifyListener = new ResponseHandler() {

        @Override
        public void onResponse(final int reason, Object request, Object response) {
            dismissProgress();
            showToast(R.string.modify_info_success);
            final ModifyUserInfoResponse mResponse = (ModifyUserInfoResponse) response;
            if (reason == 0 && mResponse != null && mResponse.getResult() == 100) {
                if (request instanceof ModifyUserInfoRequest) {
                    final ModifyUserInfoRequest mReq = (ModifyUserInfoRequest) request;

                    AppState.getInstance().getUserInfo().setLastUpdate();

                    if (!TextUtils.isEmpty(mReq.getBirthday())) {
                        // The birthday string from the request is parsed by DateParts, whose time
                        // goes to the database and whose fields go to the row.
                        DateParts birthdayData = new DateParts(mReq.getBirthday());
                        DatabaseManager.getInstance().updateBirthday(birthdayData.time);
                        String timeStr = birthdayData.year + "-" + birthdayData.month + "-" + birthdayData.day;

                        ((TextView) birtdayItem.findViewById(R.id.value_text)).setText(timeStr);
                    } else if (!TextUtils.isEmpty(mReq.getGender())) {
                        DatabaseManager.getInstance().updateGender(Integer.valueOf(mReq.getGender()).intValue());

                        ((TextView) sexItem.findViewById(R.id.value_text)).setText(AppState.getInstance()
                                .getUserInfo().getSexName());
                    }
                }
            } else {
                SessionHandler.showError(ProfileActivity.this, reason, mResponse != null ? mResponse.getResult()
                        : 100);

            }
        }
    };

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or empty results go to the superclass untouched.
        if (RESULT_OK == resultCode && null != data) {
            AppState.getInstance().getUserInfo().setLastUpdate();
            String value = data.getStringExtra("content");
            if (requestCode == 10000) {
                showValue(value, nickItem);
                DatabaseManager.getInstance().updateNickname(value);
            } else if (requestCode == 10001) {
                showValue(value, idItem);
                DatabaseManager.getInstance().updateUsername(value);
                // The id can be changed once per visit: the row is disabled after the first
                // accepted edit.
                idItem.setEnabled(false);
            } else if (requestCode == 10004) {
                showValue(value, descriptionItem);
                DatabaseManager.getInstance().updateDescription(value);
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onImagesSelected(DialogInterface dialog, List<String> filePaths, List<Integer> ids) {
        // Only the first selected path is uploaded. An empty non-null list does nothing, while a
        // null list resets the avatar to avatar_d.
        if (filePaths != null && filePaths.size() > 0) {
            FileLogger.logDebug("ProfileActivity", "onImageSelected" + filePaths.get(0));
            String path = filePaths.get(0);
            // This progress dialog stays up through the upload and is dismissed by onFailure or by
            // updateAvatar.
            showProgress(R.string.submitting);
            ImageUploader.getInstance().upload(path, new UploadCallback() {

                @Override
                public void onSuccess(String url, final String returnURL) {
                    // The second URL from the upload callback, returnURL, is what gets stored as
                    // the avatar.
                    ProfileActivity.this.updateAvatar(returnURL);
                }

                @Override
                public void onFailure(int status, String message, Exception error) {
                    showToast(R.string.upload_avatar_fail);
                    dismissProgress();
                }
            });
        } else if (filePaths == null) {
            updateAvatar(AppState.getInstance().getUserInfo().getAvatar_d());
        }
    }

    /**
     * The request is built before the comparison, but it is sent only when the URL differs from
     * the current avatar.
     */
    private void updateAvatar(final String avatarURL) {
        ModifyUserInfoRequest request = new ModifyUserInfoRequest();
        request.setAvatar(avatarURL);
        FileLogger.logDebug("ProfileActivity", "setAvatar:" + avatarURL);

        // An unchanged URL sends nothing, but the progress shown by onImagesSelected still has to
        // be dismissed.
        if (TextUtils.equals(AppState.getInstance().getUserInfo().getAvatar(), avatarURL)) {
            FileLogger.logDebug("ProfileActivity", "setAvatar:ignore");
            dismissProgress();
        } else {

            AppState.getInstance().getUserInfo().setLastUpdate();

            NetworkTask nt = new NetworkTask(ServerConfig.getUrlModifyUserInfo(), request,
                    ModifyUserInfoResponse.class, new ResponseHandler() {

                        @Override
                        public void onResponse(final int reason, Object request, Object response) {
                            final ModifyUserInfoResponse resp = (ModifyUserInfoResponse) response;

                            dismissProgress();
                            // Result 100 is success. The URL saved to the database is read back
                            // from the request passed to the handler.
                            if (response != null && resp.getResult() == 100) {
                                showToast(R.string.modify_avatar_success);

                                ModifyUserInfoRequest req = (ModifyUserInfoRequest) request;
                                DatabaseManager.getInstance().updateAvatar(req.getAvatar());
                                AppState.getInstance().getUserInfo().setLastUpdate();

                                refreshAvatar();
                            } else
                                SessionHandler.showError(ProfileActivity.this, reason, resp == null ? 100 : resp
                                        .getResult());
                        }
                    });
            nt.execute();
        }
    }

    /**
     * Picks the uploaded avatar, then avatar_d, then the user_loading placeholder. Both URLs are
     * sized with BuildFlags.getImageSize().
     */
    final void refreshAvatar() {
        FileLogger.logError("ProfileActivity",
                "setAvatar ui:" + AppState.getInstance().getUserInfo().getAvatar());
        if (!TextUtils.isEmpty(AppState.getInstance().getUserInfo().getAvatar())) {
            String url = ImageUrlHelper.buildUrl(AppState.getInstance().getUserInfo().getAvatar(),
                    BuildFlags.getImageSize());
            ImageLoader.display(headImage, url);
        } else if (!TextUtils.isEmpty(AppState.getInstance().getUserInfo().getAvatar_d())) {
            String url = ImageUrlHelper.buildUrl(AppState.getInstance().getUserInfo().getAvatar_d(),
                    BuildFlags.getImageSize());
            ImageLoader.display(headImage, url);
        } else {
            headImage.setImageResource(R.drawable.user_loading);
        }
    }

    @Override
    public void onDateSet(DialogInterface dialog, long newdate) {
        // The dialog is dismissed first, so an offline attempt closes it and saves nothing.
        dialog.dismiss();
        if (!NetworkUtils.isConnected(this)) {
            showToast(R.string.please_connect_network);
        } else {
            DateParts userDate = new DateParts(newdate);
            // Padding each field to two digits turns 1990, 5 and 3 into "1990-05-03". bindData
            // later shows the same date as "1990-5-3" through showBirthday.
            String newdateStr = String.format("%02d-%02d-%02d", userDate.year, userDate.month, userDate.day);

            FileLogger.logDebug("ProfileActivity", "value_text set ok");

            AppState.getInstance().getUserInfo().setLastUpdate();
            // UserInfo keeps the formatted string, while the database gets the timestamp from
            // userDate.time.
            AppState.getInstance().getUserInfo().setBirthday(newdateStr);

            ModifyUserInfoRequest request = new ModifyUserInfoRequest();
            request.setBirthday(newdateStr);

            DatabaseManager.getInstance().updateBirthday(userDate.time);
            ((TextView) birtdayItem.findViewById(R.id.value_text)).setText(newdateStr);

            // Sent without a handler, so the locally saved birthday stays whatever the server
            // replies.
            NetworkTask nt = new NetworkTask(ServerConfig.getUrlModifyUserInfo(), request,
                    ModifyUserInfoResponse.class, null);
            nt.execute();
        }
    }

}
