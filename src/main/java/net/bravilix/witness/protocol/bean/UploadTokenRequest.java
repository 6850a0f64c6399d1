package net.bravilix.witness.protocol.bean;

/**
 * Asks for a token for one image upload.
 */
public class UploadTokenRequest extends Request {

}
