/*
 * Shows the user's description, or a placeholder in light gray when it is empty. setUserInfo must
 * be called before bind.
 */
package net.bravilix.witness.ui.usercenter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.bravilix.witness.R;
import net.bravilix.witness.protocol.json_obj.UserInfo;

public class SignatureView extends LinearLayout {

	TextView signatureText;
	UserInfo userInfo;

	public SignatureView(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		inflate(getContext(), R.layout.user_center_signature, this);
		signatureText = (TextView) findViewById(R.id.signature_value);
	}

	public void bind() {
		if (TextUtils.isEmpty(userInfo.getDescription())) {
			signatureText.setText(R.string.signature_empty);
			signatureText.setTextColor(getResources().getColor(R.color.text_light_gray));
		} else {
			signatureText.setText(userInfo.getDescription());
			signatureText.setTextColor(getResources().getColor(R.color.text_black_gray));
		}

		// Each bind attaches a new EmptySignatureClickListener to the text.
		signatureText.setOnClickListener(new EmptySignatureClickListener(this));
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
