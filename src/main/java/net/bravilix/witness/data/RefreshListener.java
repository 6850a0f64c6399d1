/*
 * Called by RefreshListHolder to request a load, with mode and bounding IDs.
 */
package net.bravilix.witness.data;

public interface RefreshListener {
    public void onRefresh(int mode, long headId, long tailId);
}
