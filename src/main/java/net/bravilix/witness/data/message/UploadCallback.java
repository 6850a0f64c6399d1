/*
 * UploadTask calls exactly one of the two per upload, or neither once cancelled; its onFailure
 * passes the local path as message.
 */
package net.bravilix.witness.data.message;

/**
 * The end of an image upload, on the main thread: the local file and the URL it is served at, or
 * an error code (the NetworkTask codes, or the server's result) with a message.
 */
public interface UploadCallback {
	void onSuccess(String localFile, String url);

	void onFailure(int errCode, String message, Exception e);
}
