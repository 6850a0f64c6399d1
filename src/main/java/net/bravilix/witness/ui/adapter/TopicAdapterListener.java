/*
 * Empty interface; TopicAdapter only stores an instance of it and calls nothing on it.
 */
package net.bravilix.witness.ui.adapter;

public interface TopicAdapterListener {
}
