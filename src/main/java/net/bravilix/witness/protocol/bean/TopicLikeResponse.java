package net.bravilix.witness.protocol.bean;

/**
 * Answer to TopicLikeRequest.
 */
public class TopicLikeResponse extends Response {

}
