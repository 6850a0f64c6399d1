/*
 * Holds the upload token and the target URL; both are null when the answer omits them.
 */
package net.bravilix.witness.protocol.bean;

/**
 * Answer to UploadTokenRequest: the token, and the URL the image is POSTed to with it.
 */
public class UploadTokenResponse extends Response {

	String uptoken;
	String url;

	public String getUptoken() {
		return uptoken;
	}

	public String getUrl() {
		return url;
	}

}
