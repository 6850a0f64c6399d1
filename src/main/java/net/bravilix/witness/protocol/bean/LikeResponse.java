package net.bravilix.witness.protocol.bean;

/**
 * Answer to LikeRequest.
 */
public class LikeResponse extends Response {

}
