/*
 * The list of URLs added so far is the cursor: its size picks the next file, and each step starts
 * only after the previous image is recorded on the server. The listeners map is also the running
 * flag of a content: its entry exists from upload() until the last image is added or a step fails.
 * Later steps run on the main thread.
 */
package net.bravilix.witness.data.upload;

import android.graphics.BitmapFactory;

import com.fenlevo.utils.FileLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.bravilix.witness.data.ResponseHandler;
import net.bravilix.witness.data.message.ImageUploader;
import net.bravilix.witness.data.message.NetworkTask;
import net.bravilix.witness.data.message.UploadCallback;
import net.bravilix.witness.protocol.ServerConfig;
import net.bravilix.witness.protocol.bean.PublishTopicRequest;
import net.bravilix.witness.protocol.bean.Response;
import net.bravilix.witness.protocol.bean.TopicImageRequest;

/**
 * Uploads the images of a posted topic content after the post, one after another, and adds each
 * to the content (topic/img). Listeners follow a content while its uploads run.
 */
public class TopicUploadManager {
	static final TopicUploadManager instance = new TopicUploadManager();

	final Map<Long, List<OnUploadTopicListener>> listeners = new HashMap<Long, List<OnUploadTopicListener>>();

	public static TopicUploadManager getInstance() {
		return instance;
	}

	/**
	 * Starts uploading request's files into content cid of topic tid.
	 */
	public void upload(PublishTopicRequest request, long tid, long cid) {
		// A second upload for the same cid replaces the list, dropping the listeners added for the
		// first one.
		listeners.put(cid, new ArrayList<OnUploadTopicListener>());
		uploadNext(request, tid, cid, new ArrayList<String>());
	}

	/**
	 * False when no upload of content cid is running; the listener is then not kept.
	 */
	public boolean addListener(Long cid, OnUploadTopicListener listener) {
		List<OnUploadTopicListener> list = listeners.get(cid);
		if (list == null) {
			return false;
		}
		list.add(listener);
		return true;
	}

	void uploadNext(final PublishTopicRequest request, final long tid, final long cid, final List<String> urls) {
		// Done when as many URLs as files are recorded; with no files this happens at once, while
		// the listener list is still empty.
		if (urls.size() >= request.getFiles().size()) {
			for (OnUploadTopicListener listener : listeners.remove(cid)) {
				listener.onPublished(request, (int) cid, urls);
			}
			return;
		}
		// The next file is the one at index urls.size(); e.g. after two images the third, at index
		// 2, is sent.
		ImageUploader.getInstance().upload((String) request.getFiles().get(urls.size()), new UploadCallback() {

			@Override
			public void onSuccess(String localFile, final String url) {
				BitmapFactory.Options op = new BitmapFactory.Options();
				op.inJustDecodeBounds = true;
				// Decoding bounds only reads the image size without loading its pixels, so width
				// and height can go with the URL cheaply.
				BitmapFactory.decodeFile(localFile, op);
				TopicImageRequest image = new TopicImageRequest();
				image.setTid(tid);
				image.setCid(cid);
				image.setUrl(url);
				image.setW(op.outWidth);
				image.setH(op.outHeight);
				new NetworkTask(ServerConfig.getUrlPublishTopicImage(), image, Response.class, new ResponseHandler() {

					@Override
					public void onResponse(int error, Object req, Object response) {
						// A missing answer or a result other than 100 takes the same failure path
						// as a failed upload and ends the sequence.
						if (response == null || ((Response) response).getResult() != 100) {
							onFailure(error, url, null);
							return;
						}
						urls.add(url);
						for (OnUploadTopicListener listener : listeners.get(cid)) {
							listener.onProgress(urls.size(), cid, url);
						}
						uploadNext(request, tid, cid, urls);
					}
				}).execute();
			}

			@Override
			public void onFailure(int errCode, String message, Exception e) {
				FileLogger.logError("TopicUploadManager", "upload failed " + errCode + " " + message);
				// Dropping the entry stops the sequence; listeners already added get no further
				// call.
				listeners.remove(cid);
			}
		});
	}
}
