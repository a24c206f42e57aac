package com.drabeza.playkids.subtitles;

/**
 * A point in time of a subtitle file, kept in milliseconds.
 */
public class Time {

	public int mseconds;

	/**
	 * @param format only "hh:mm:ss,ms" (the SRT one) is known
	 * @param value e.g. "00:01:02,500", which gives 62500
	 * @throws NumberFormatException when the value does not fit the format
	 */
	public Time(String format, String value) {
		// The format is matched ignoring case.
		if (!"hh:mm:ss,ms".equalsIgnoreCase(format)) {
			throw new IllegalArgumentException("Unknown time format: " + format);
		}
		// Dots are taken like commas, and the last part counts as plain milliseconds: "00:00:01,5"
		// gives 1005, not 1500.
		String[] parts = value.trim().split("[:,.]");
		if (parts.length != 4) {
			throw new NumberFormatException("Not a time: " + value);
		}
		mseconds = Integer.parseInt(parts[0]) * 3600000
				+ Integer.parseInt(parts[1]) * 60000
				+ Integer.parseInt(parts[2]) * 1000
				+ Integer.parseInt(parts[3]);
	}

	public int getMseconds() {
		return mseconds;
	}

}
