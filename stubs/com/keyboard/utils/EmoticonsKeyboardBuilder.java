// Stands in for the emoticon keyboard library's builder (com.keyboard.utils.EmoticonsKeyboardBuilder),
// which no registry serves: the emoticons the keyboard bar offers.
package com.keyboard.utils;

import java.util.List;

import com.keyboard.bean.EmoticonBean;

public class EmoticonsKeyboardBuilder {

	final List<EmoticonBean> emoticons;

	public EmoticonsKeyboardBuilder(List<EmoticonBean> emoticons) {
		this.emoticons = emoticons;
	}

	public List<EmoticonBean> getEmoticons() {
		return emoticons;
	}
}
