/*
 * Lets a new user confirm a gender and saves it. setupViews preselects a value, the two buttons
 * change it, and the sure button sends it to the user info URL. onResponse then updates the cached
 * UserInfo and closes the screen, or shows the error and stays open.
 */
package net.bravilix.witness.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.fenlevo.utils.annotation.BindView;
import com.fenlevo.utils.annotation.LayoutRes;

import net.bravilix.witness.R;
import net.bravilix.witness.data.ResponseHandler;
import net.bravilix.witness.data.SessionHandler;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.data.message.NetworkTask;
import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.ModifyUserInfoRequest;
import net.bravilix.witness.protocol.bean.ModifyUserInfoResponse;
import net.bravilix.witness.protocol.json_obj.UserInfo;
import net.bravilix.witness.ui.base.BaseLoadActivity;

/**
 * 新用户初始化: 确认性别 ("gender", 第三方登录时带来) 后提交.
 */
@LayoutRes(layoutId = R.layout.activity_first_login)
public class FirstLoginActivity extends BaseLoadActivity implements View.OnClickListener, ResponseHandler {

	@BindView(viewId = R.id.male, clickable = true)
	TextView maleButton;
	@BindView(viewId = R.id.female, clickable = true)
	TextView femaleButton;
	@BindView(viewId = R.id.sure, clickable = true)
	TextView sureButton;

	/**
	 * The chosen value, which is what gets submitted. It stays in step with the buttons only
	 * through selectGender.
	 */
	int gender;

	@Override
	protected void setupViews() {
		// The intent extra wins; without it the stored user's sex is used.
		selectGender(getIntent().getIntExtra("gender", AppState.getInstance().getUserInfo().getSex()));
	}

	void selectGender(int gender) {
		this.gender = gender;
		// A value matching neither MALE nor FEMALE leaves both buttons unselected but is still
		// sent on confirm.
		maleButton.setSelected(gender == UserInfo.Sex.MALE.getValue());
		femaleButton.setSelected(gender == UserInfo.Sex.FEMALE.getValue());
	}

	@Override
	public void onClick(View v) {
		if (v == maleButton) {
			selectGender(UserInfo.Sex.MALE.getValue());
		} else if (v == femaleButton) {
			selectGender(UserInfo.Sex.FEMALE.getValue());
		} else if (v == sureButton) {
			showProgressDialog(R.string.submitting);
			ModifyUserInfoRequest request = new ModifyUserInfoRequest();
			// The request field is a string, so the int is sent as its decimal text.
			request.setGender(gender + "");
			new NetworkTask(ServerConfig.getUrlModifyUserInfo(), request, ModifyUserInfoResponse.class, this).execute();
		}
	}

	@Override
	public void onResponse(int errorCode, Object request, Object response) {
		ModifyUserInfoResponse r = (ModifyUserInfoResponse) response;
		dismissProgressDialog();
		// Success needs all three: no transport error, a parsed response, and result 100. Only
		// then is the local UserInfo changed and recorded.
		if (errorCode == 0 && r != null && r.getResult() == 100) {
			UserInfo userInfo = AppState.getInstance().getUserInfo();
			userInfo.setSex(gender);
			userInfo.record();
			finish();
		} else {
			// A missing response is reported as result 100 together with the error code.
			SessionHandler.showError(this, errorCode, r == null ? 100 : r.getResult());
		}
	}
}
