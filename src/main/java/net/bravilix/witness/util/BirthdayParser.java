/*
 * Parses with a Locale.US SimpleDateFormat fixed to GMT+08:00, so the result is midnight of that
 * day in that zone; only ParseException is caught.
 */
package net.bravilix.witness.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads a "yyyy-MM-dd" birthday (UTC+8) into a timestamp; Long.MIN_VALUE if it is not a date.
 */
public class BirthdayParser {

	public long timestamp = Long.MIN_VALUE;

	public BirthdayParser(String birthday) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		try {
			// parse(String) is lenient and reads only a leading date, so month 13 rolls into the
			// next year and text after the date is ignored.
			timestamp = format.parse(birthday).getTime();
		} catch (ParseException e) {
		}
	}
}
