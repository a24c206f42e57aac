package com.drabeza.playkids.subtitles;

import java.util.Map;
import java.util.TreeMap;

/**
 * The captions of one subtitle file, keyed by their start time in milliseconds.
 */
public class TimedTextObject {

	public String fileName = "";

	public TreeMap<Integer, Caption> captions = new TreeMap<Integer, Caption>();

	/**
	 * Text of the caption shown at the given time, or "" when none is.
	 * A caption shows from its start up to, but not including, its end.
	 */
	public String getCaptionAt(int mseconds) {
		// Only the caption that starts last at or before the time is checked, so one still running
		// under a later start is not shown.
		Map.Entry<Integer, Caption> entry = captions.floorEntry(mseconds);
		if (entry != null && mseconds < entry.getValue().end.getMseconds()) {
			return entry.getValue().content;
		}
		return "";
	}
}
