/*
 * Holds one TopicTinyHolder per map section of the requested area; sectionTopics is null when the
 * answer omits it.
 */
package net.bravilix.witness.protocol.bean;

import java.util.List;
import net.bravilix.witness.protocol.json_obj.TopicTinyHolder;

/**
 * The topics of a map area, one holder per map section.
 */
public class TopicTinyListResponse extends Response {

	List<TopicTinyHolder> sectionTopics;

	public List<TopicTinyHolder> getSectionTopics() {
		return sectionTopics;
	}

}
