package net.bravilix.witness.protocol.bean;

/**
 * Answer to BindPhoneRequest.
 */
public class BindPhoneResponse extends Response {

}
