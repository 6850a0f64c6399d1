/*
 * Hands each upload to the shared TaskExecutor and returns the UploadTask at once, so the caller
 * can cancel it before its callback runs.
 */
package net.bravilix.witness.data.message;

import net.bravilix.witness.data.TaskExecutor;

/**
 * Uploads image files to the server's image store, one task each, off the main thread.
 */
public class ImageUploader {
	static final ImageUploader instance = new ImageUploader();

	public static ImageUploader getInstance() {
		return instance;
	}

	public UploadTask upload(String path, UploadCallback callback) {
		UploadTask task = new UploadTask(path, callback);
		TaskExecutor.getInstance().execute(task);
		return task;
	}
}
