// Stands in for the emoticon keyboard's helper (com.keyboard.utils.EmoticonsUtils), which no registry
// serves: the plain builder with a row of emoji and the delete key.
package com.keyboard.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import com.keyboard.bean.EmoticonBean;

public class EmoticonsUtils {

	public static EmoticonsKeyboardBuilder getSimpleBuilder(Context context) {
		List<EmoticonBean> emoticons = new ArrayList<EmoticonBean>();
		int[] codes = { 0x1F600, 0x1F602, 0x1F609, 0x1F60D, 0x1F622, 0x1F620, 0x1F44D, 0x1F339 };
		for (int code : codes) {
			emoticons.add(new EmoticonBean(EmoticonBean.FACE_TYPE_NOMAL, new String(Character.toChars(code))));
		}
		emoticons.add(new EmoticonBean(EmoticonBean.FACE_TYPE_DEL, "\u232B"));
		return new EmoticonsKeyboardBuilder(emoticons);
	}
}
