package net.bravilix.witness.protocol.bean;

/**
 * Answer to TopicFavAddRequest.
 */
public class TopicFavAddResponse extends Response {

}
