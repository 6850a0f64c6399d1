/*
 * Carries the event list that NetworkRequest stores in AppState when the result is 100; the list
 * may be null.
 */
package net.bravilix.witness.protocol.bean;

import java.util.List;
import net.bravilix.witness.protocol.json_obj.Activity;

/**
 * Answer to ActivityListRequest.
 */
public class ActivityListResponse extends Response {

	List<Activity> activities;

	public List<Activity> getActivities() {
		return activities;
	}

}
