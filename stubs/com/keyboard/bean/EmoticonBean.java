// Stands in for the emoticon keyboard library's emoticon item (com.keyboard.bean.EmoticonBean), which no
// registry serves: one emoticon, its kind and the text it puts in the input.
package com.keyboard.bean;

public class EmoticonBean {

	public static final long FACE_TYPE_NOMAL = 0;
	public static final long FACE_TYPE_DEL = 1;

	private final long eventType;
	private final String content;

	public EmoticonBean(long eventType, String content) {
		this.eventType = eventType;
		this.content = content;
	}

	public long getEventType() {
		return eventType;
	}

	public String getContent() {
		return content;
	}
}
