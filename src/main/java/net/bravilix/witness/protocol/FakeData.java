/*
 * Picks entries at random with repeats allowed, so one list may hold the same name several times.
 */
package net.bravilix.witness.protocol;

import java.util.ArrayList;
import java.util.List;

import util.RandomUtil;

/**
 * Sample names, texts and avatar paths for screens shown without server data.
 */
public class FakeData {

	static final String[] NICKNAMES = { "路人甲", "小安", "阿北", "见证者", "晴天", "老周" };
	static final String[] CONTENTS = { "我也看到了", "现场人很多", "谢谢分享", "在哪里？", "刚路过", "赞" };

	public static List<String> getNickNameList(int count) {
		return pick(NICKNAMES, count);
	}

	public static List<String> getContentList(int count) {
		return pick(CONTENTS, count);
	}

	/** The same name always gives the same avatar. */
	public static String getMiniAvatarUrl(String nickName) {
		// Taking the absolute value after the modulo gives 0 to 9 even for negative hash codes;
		// String.valueOf lets a null name map to a fixed avatar as well.
		return "avatar_" + Math.abs(String.valueOf(nickName).hashCode() % 10) + ".png";
	}

	static List<String> pick(String[] items, int count) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			list.add(items[RandomUtil.nextInt(0, items.length)]);
		}
		return list;
	}

}
