package net.bravilix.witness.protocol.bean;

/**
 * Answer to LocFavDeleteRequest.
 */
public class LocFavDeleteResponse extends Response {

}
