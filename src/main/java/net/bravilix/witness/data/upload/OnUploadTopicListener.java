/*
 * Both calls come on the main thread from TopicUploadManager; onProgress counts the images added
 * so far from 1, and onPublished follows the last of them.
 */
package net.bravilix.witness.data.upload;

import java.util.List;

import net.bravilix.witness.protocol.bean.PublishTopicRequest;

/**
 * Follows the image uploads of one topic content: each image added (its count, the content id,
 * its URL), and the end with all the URLs.
 */
public interface OnUploadTopicListener {
	void onProgress(int progress, Object id, Object message);

	void onPublished(PublishTopicRequest request, int cid, List<String> images);
}
