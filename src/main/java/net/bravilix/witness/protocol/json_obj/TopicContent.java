/*
 * Holds one post as Jackson reads it, with no setters; cid and createTime come straight from the
 * server.
 */
package net.bravilix.witness.protocol.json_obj;

import java.util.List;
import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;

/**
 * One post of a topic: text, time, and its images (urls, and sizes as far as uploaded; imgNum is
 * the count announced).
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class TopicContent {

	long cid;
	String content;
	long createTime;
	int imgNum;
	/**
	 * imgs and images are separate lists, and either may be null when the JSON leaves it out.
	 */
	List<TopicContentImage> imgs;
	List<String> images;

	public long getCid() {
		return cid;
	}

	public String getContent() {
		return content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getImgNum() {
		return imgNum;
	}

	public List<TopicContentImage> getImgs() {
		return imgs;
	}

	public List<String> getImages() {
		return images;
	}

}
