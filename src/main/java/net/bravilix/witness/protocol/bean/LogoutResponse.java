package net.bravilix.witness.protocol.bean;

/**
 * Answer to LogoutRequest.
 */
public class LogoutResponse extends Response {
}
