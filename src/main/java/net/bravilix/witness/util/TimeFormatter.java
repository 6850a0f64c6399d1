package net.bravilix.witness.util;

import java.util.Calendar;

/**
 * A point in time as a calendar.
 */
public class TimeFormatter {

	public final Calendar calendar = Calendar.getInstance();

	public TimeFormatter(long time) {
		calendar.setTimeInMillis(time);
	}
}
