package net.bravilix.witness.protocol.bean;

/**
 * Answer to ChangeFriendListRequest.
 */
public class ChangeFriendListResponse extends Response {

}
