package com.drabeza.playkids.subtitles;

/**
 * Style of a caption. SRT files carry none, so captions parsed from them keep it null.
 */
public class Style {
}
