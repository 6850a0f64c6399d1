/*
 * Emoticon page listener that ChatActivity.initKeyboard attaches to the keyboard bar's page view;
 * display and page-change callbacks are ignored.
 */
package net.bravilix.witness.ui.activity;

import com.keyboard.bean.EmoticonBean;
import com.keyboard.view.I.IView;

class ChatEmoticonsListener implements IView {
	
	final ChatActivity activity;
	
	ChatEmoticonsListener(ChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(EmoticonBean emoticonBean) {
		if (emoticonBean.getEventType() == 2L) {
		}
	}

	@Override
	public void onItemDisplay(EmoticonBean emoticonBean) {
		
	}

	@Override
	public void onPageChangeTo(int position) {
		
	}
}
