package com.drabeza.playkids.subtitles;

/**
 * content starts as ""; start and end stay null until set.
 */
public class Caption {
	
	/**
	 * Start time this caption should appear.
	 */
	public Time start;
	
	/**
	 * End time this caption should appear.
	 */
	public Time end;

	
	/**
	 * Actual caption string
	 */
	public String content = "";
	
	/**
	 * The region in which this caption should appear, may be null.
	 */
	public Region region;
	
	/**
	 * The style for this caption, may be null.
	 */
	public Style style;
	
}
