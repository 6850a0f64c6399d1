// Stands in for the emoticon keyboard bar of the XhsEmoticonsKeyboard library
// (com.keyboard.XhsEmoticonsKeyBoardBar), which no registry serves: an input line with a send button and
// an emoticon panel that opens under it; the listener hears of sends and of the panel opening/closing.
package com.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.keyboard.bean.EmoticonBean;
import com.keyboard.utils.EmoticonsKeyboardBuilder;
import com.keyboard.view.EmoticonsPageView;
import com.keyboard.view.I.IView;

public class XhsEmoticonsKeyBoardBar extends LinearLayout {

	/** The bar's listener: (keyboard state, panel state, height) where 1 means opened; and sends. */
	public interface KeyBoardBarViewListener {
		void OnKeyBoardStateChange(int keyboardState, int panelState, int height);

		void OnSendBtnClick(String msg);
	}

	final EditText editText;
	final EmoticonsPageView pageView;
	KeyBoardBarViewListener listener;

	public XhsEmoticonsKeyBoardBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LinearLayout line = new LinearLayout(context);
		TextView face = new TextView(context);
		face.setText("\u263A");
		face.setTextSize(24);
		face.setPadding(12, 0, 12, 0);
		editText = new EditText(context);
		Button send = new Button(context);
		send.setText(android.R.string.ok);
		line.addView(face);
		line.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		line.addView(send);
		addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		pageView = new EmoticonsPageView(context);
		pageView.setVisibility(GONE);
		addView(pageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		send.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (listener != null)
					listener.OnSendBtnClick(editText.getText().toString());
			}
		});
		face.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				boolean open = pageView.getVisibility() != VISIBLE;
				pageView.setVisibility(open ? VISIBLE : GONE);
				if (listener != null)
					listener.OnKeyBoardStateChange(0, open ? 1 : 0, open ? pageView.getHeight() : 0);
			}
		});
		pageView.addIViewListener(new IView() {
			public void onItemClick(EmoticonBean bean) {
				if (bean.getEventType() == EmoticonBean.FACE_TYPE_DEL) {
					int end = editText.getSelectionEnd();
					if (end > 0) {
						int start = Character.offsetByCodePoints(editText.getText(), end, -1);
						editText.getText().delete(start, end);
					}
				} else {
					editText.getText().insert(Math.max(0, editText.getSelectionEnd()), bean.getContent());
				}
			}

			public void onItemDisplay(EmoticonBean bean) {
			}

			public void onPageChangeTo(int position) {
			}
		});
	}

	public void setBuilder(EmoticonsKeyboardBuilder builder) {
		pageView.setBuilder(builder);
	}

	public EmoticonsPageView getEmoticonsPageView() {
		return pageView;
	}

	public void setOnKeyBoardBarViewListener(KeyBoardBarViewListener listener) {
		this.listener = listener;
	}

	public void clearEditText() {
		editText.setText("");
	}
}
