/*
 * Click handler for the signature text; its onClick body is empty, so taps do nothing.
 */
package net.bravilix.witness.ui.usercenter;

import android.view.View;

class EmptySignatureClickListener implements View.OnClickListener {
	final SignatureView panel;

	EmptySignatureClickListener(SignatureView signaturView) {
		this.panel = signaturView;
	}

	@Override
	public void onClick(View v) {
	}
}
