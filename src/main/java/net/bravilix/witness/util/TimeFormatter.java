/*
 * The constructor takes a time but stores nothing, and the class has no other members.
 */
package net.bravilix.witness.util;

/**
 * Made for a post time in TopicAdapter; nothing reads it.
 */
public class TimeFormatter {

	public TimeFormatter(long time) {
	}
}
