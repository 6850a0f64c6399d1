/*
 * Callback that receives the topic a list asks to remove, so the host can confirm it.
 */
package net.bravilix.witness.ui.adapter;

import net.bravilix.witness.protocol.json_obj.TopicLite1;

/**
 * Told when the user asks to remove a topic from a list.
 */
public interface TopicItemListener {
	void confirmDelete(TopicLite1 topic);
}
