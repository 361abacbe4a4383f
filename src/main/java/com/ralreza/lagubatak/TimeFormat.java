/*
 * Example: 65000 ms gives "1:05" and 3725000 ms gives "1:02:05". Negative times are clamped to
 * "0:00", and leftover milliseconds are dropped, not rounded.
 */
package com.ralreza.lagubatak;

/**
 * Formats a time in milliseconds as m:ss, or h:mm:ss from an hour on.
 */
final class TimeFormat {

	static String format(int millis) {
		int seconds = Math.max(millis, 0) / 1000;
		int hours = seconds / 3600;
		int minutes = (seconds / 60) % 60;
		seconds = seconds % 60;
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format("%d:%02d", minutes, seconds);
	}

}
