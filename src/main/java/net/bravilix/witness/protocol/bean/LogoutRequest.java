package net.bravilix.witness.protocol.bean;

/**
 * Ends the session: its token is no longer accepted.
 */
public class LogoutRequest extends Request {
}
