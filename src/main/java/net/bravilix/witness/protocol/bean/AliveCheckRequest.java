package net.bravilix.witness.protocol.bean;

/**
 * Keep-alive: asks the server for the session's current user info.
 */
public class AliveCheckRequest extends Request {

}
