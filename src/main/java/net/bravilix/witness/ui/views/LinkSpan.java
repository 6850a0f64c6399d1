/*
 * Clickable text span drawn in the paint's link color with no underline; subclasses supply the
 * click action.
 */
package net.bravilix.witness.ui.views;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class LinkSpan extends ClickableSpan {
	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(ds.linkColor);
		ds.setUnderlineText(false);
	}

}
