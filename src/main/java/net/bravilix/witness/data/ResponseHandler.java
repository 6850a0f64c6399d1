/*
 * Callback with a request's error code, the request and its response.
 */
package net.bravilix.witness.data;

public interface ResponseHandler {
    public void onResponse(int error, Object request, Object response);
}
