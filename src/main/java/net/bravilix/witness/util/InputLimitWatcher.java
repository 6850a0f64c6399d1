/*
 * Attached as a TextWatcher, it recomputes the text size after every edit, always starting from
 * the size the input had when the watcher was made.
 */
package net.bravilix.witness.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Shrinks an input's text size so that what is typed fits in maxWidth pixels, and gives the size
 * back when the text gets shorter.
 */
public class InputLimitWatcher implements TextWatcher {

	final EditText input;
	final int maxWidth;
	final float textSize;

	public InputLimitWatcher(EditText input, int maxWidth) {
		this.input = input;
		this.maxWidth = maxWidth;
		this.textSize = input.getTextSize();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = input.getText().toString();
		float size = textSize;
		// The paint is reset to the full size before measuring, which lets the text grow back
		// after characters are deleted.
		input.getPaint().setTextSize(size);
		// Steps down one pixel at a time while the text is wider than maxWidth, but never to half
		// the start size or below: from 40 px it stops at 20 even if the text is still too wide.
		while (size > textSize / 2 && input.getPaint().measureText(text) > maxWidth) {
			size--;
			input.getPaint().setTextSize(size);
		}
		input.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, size);
	}
}
