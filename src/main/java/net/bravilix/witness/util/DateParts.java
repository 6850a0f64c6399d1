/*
 * Splits a timestamp into calendar fields in GMT+08:00, the same zone BirthdayParser parses in, so
 * a parsed date comes back as the same day.
 */
package net.bravilix.witness.util;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * A date (UTC+8) split into year, month (1-12) and day, with its timestamp.
 */
public class DateParts {

	public int year;
	public int month;
	public int day;
	public long time;

	public DateParts(long time) {
		this.time = time;
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
		c.setTimeInMillis(time);
		year = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so January reads 0 and is stored as 1.
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);
	}

	/** From "yyyy-MM-dd". */
	public DateParts(String date) {
		// A string that does not parse gives time Long.MIN_VALUE and the fields of that instant.
		this(new BirthdayParser(date).timestamp);
	}
}
