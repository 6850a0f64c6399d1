/*
 * Holds one reply in a topic thread, with an optional quoted earlier reply. The no-argument
 * constructor fills it with random sample text from FakeData, while the full constructor copies
 * every value given.
 */
package net.bravilix.witness.protocol.type;

import util.RandomUtil;

import java.util.List;

import net.bravilix.witness.protocol.FakeData;

public class ReplyDetail {
	public long topicId = 0;
	public long replyId = 0;
	/**
	 * 发表人
	 */
	public String userName;
	public String nickName;
	/**
	 * 回复内容
	 */
	public String content;
	/**
	 * 引用userName
	 */
	public String refUserName;
	/**
	 * 引用nickName
	 */
	public String refNickName;
	/**
	 * 引用content
	 */
	public String refContent;

	public String miniAvatarUrl;
	public int likeCount = 0;
	public boolean liked = false;

	public ReplyDetail() {
		genData();
	}

	public ReplyDetail(long topicId, long replyId, String userName,
			String nickName, String content, String refUserName,
			String refNickName, String refContent, String miniAvatarUrl,
			int likeCount, boolean liked) {
		super();
		this.topicId = topicId;
		this.replyId = replyId;
		this.userName = userName;
		this.nickName = nickName;
		this.content = content;
		this.refUserName = refUserName;
		this.refNickName = refNickName;
		this.refContent = refContent;
		this.miniAvatarUrl = miniAvatarUrl;
		this.likeCount = likeCount;
		this.liked = liked;
	}

	/**
	 * Both lists are drawn with two entries each. The first entry of each list is the reply itself
	 * and the second is used for the quote.
	 */
	public void genData() {
		List<String> nameList = FakeData.getNickNameList(2);
		List<String> contentList = FakeData.getContentList(2);
		nickName = nameList.get(0);
		content = contentList.get(0);
		int needRef = RandomUtil.nextInt(0, 2);
		// The quote fields are filled only when the draw equals 2; otherwise they stay null.
		if (needRef == 2) {
			refNickName = nameList.get(1);
			refContent = contentList.get(1);
		}
		miniAvatarUrl = FakeData.getMiniAvatarUrl(nickName);
		int showLike = RandomUtil.nextInt(0, 3);
		// likeCount gets a random value only when the draw equals 3; every other draw leaves it at
		// 0.
		if (showLike != 3) {
			likeCount = 0;
		} else {
			likeCount = RandomUtil.nextInt(0, 20);
		}
	}

}
