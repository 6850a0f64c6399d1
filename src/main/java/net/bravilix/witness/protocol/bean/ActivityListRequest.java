package net.bravilix.witness.protocol.bean;

/**
 * Asks for the list of events.
 */
public class ActivityListRequest extends Request {

}
