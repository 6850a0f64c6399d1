package net.bravilix.witness.protocol.bean;

/**
 * Answer to UploadLocationRequest.
 */
public class UploadLocationResponse extends Response {

}
