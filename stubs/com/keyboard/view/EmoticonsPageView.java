// Stands in for the emoticon keyboard library's emoticon pages (com.keyboard.view.EmoticonsPageView),
// which no registry serves: one row of emoticon keys; a tap is told to the listeners.
package com.keyboard.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.keyboard.bean.EmoticonBean;
import com.keyboard.utils.EmoticonsKeyboardBuilder;
import com.keyboard.view.I.IView;

public class EmoticonsPageView extends LinearLayout {

	final List<IView> listeners = new ArrayList<IView>();

	public EmoticonsPageView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public void addIViewListener(IView listener) {
		listeners.add(listener);
	}

	public void setBuilder(EmoticonsKeyboardBuilder builder) {
		removeAllViews();
		for (final EmoticonBean bean : builder.getEmoticons()) {
			TextView key = new TextView(getContext());
			key.setText(bean.getContent());
			key.setTextSize(24);
			key.setPadding(12, 12, 12, 12);
			key.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					for (IView l : listeners)
						l.onItemClick(bean);
				}
			});
			addView(key);
			for (IView l : listeners)
				l.onItemDisplay(bean);
		}
		for (IView l : listeners)
			l.onPageChangeTo(0);
	}
}
