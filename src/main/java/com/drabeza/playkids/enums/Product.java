/*
 * Product identifiers whose names AnalyticsManager matches, ignoring case, to product mask bits.
 */
package com.drabeza.playkids.enums;

public enum Product {

	IDEAS_KIDS_BR,
	IDEAS_KIDS_CO,
	IDEAS_KIDS_MX,
	PLAY_KIDS
	
}
