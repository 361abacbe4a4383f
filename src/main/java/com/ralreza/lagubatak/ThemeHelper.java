/*
 * Supplies the ActionBar display flags as one int, built with OR so a caller can add further bits.
 */
package com.ralreza.lagubatak;

import android.app.Activity;

import com.actionbarsherlock.app.ActionBar;

/**
 * Action bar style of each kind of screen.
 */
final class ThemeHelper {

	/**
	 * List screens show the home icon and the title.
	 */
	int getActionBarStyle(Activity activity, String screenKind) {
		return ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE;
	}

}
