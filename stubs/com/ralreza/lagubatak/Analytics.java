package com.ralreza.lagubatak;

/**
 * Stand-in for the analytics service, which is not part of this app: analytics is off.
 */
final class Analytics {

	static boolean isEnabled() {
		return false;
	}

}
