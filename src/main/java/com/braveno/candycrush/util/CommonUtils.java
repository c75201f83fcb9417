/*
 * Small helpers for parsing numbers and counting days.
 */
package com.braveno.candycrush.util;

import com.badlogic.gdx.utils.TimeUtils;

public class CommonUtils {
	/**
	 * Returns 0 for null, empty or non-numeric input.
	 */
	public static int parseIntSafe(String s) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return 0;
		}
	}

	public static int currentDay() {
		// Whole days since the epoch in UTC. The divisor of 86,400,000 fits in an int.
		return (int) (TimeUtils.millis() / (24 * 3600 * 1000));
	}
}
