/*
 * Holds the returned topic summaries and offers getCenter to pick the one closest to a given
 * point.
 */
package net.bravilix.witness.protocol.bean;

import java.util.List;

import net.bravilix.witness.geo.GeoPoint;
import net.bravilix.witness.protocol.json_obj.TopicLite;

/**
 * The summaries of the topics asked for.
 */
public class TopicLiteListResponse extends Response {

	List<TopicLite> topics;

	public List<TopicLite> getTopics() {
		return topics;
	}

	/**
	 * The topic nearest to target, or null for an empty list.
	 */
	public static TopicLite getCenter(GeoPoint target, List<TopicLite> topics) {
		TopicLite center = null;
		float best = Float.MAX_VALUE;
		for (TopicLite topic : topics) {
			float d = target.distanceTo(topic.getLon(), topic.getLat());
			// The comparison is strictly less, so among equal distances the first topic wins; a
			// NaN or infinite distance never wins, and a null list throws.
			if (d < best) {
				best = d;
				center = topic;
			}
		}
		return center;
	}

}
