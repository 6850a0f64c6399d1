/*
 * Gives list items a long ID for lookup and duplicate checks.
 */
package net.bravilix.witness.data;

public interface Identifiable {
	public long getID();
}
