package net.bravilix.witness.protocol.bean;

/**
 * Answer to ModifyUserInfoRequest.
 */
public class ModifyUserInfoResponse extends Response {

}
