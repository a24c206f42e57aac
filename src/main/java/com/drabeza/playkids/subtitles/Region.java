package com.drabeza.playkids.subtitles;

/**
 * Has no fields, so a caption's region only records whether one was set.
 */
public class Region {
}
