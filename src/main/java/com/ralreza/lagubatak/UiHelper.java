/*
 * Static helpers the screens call for the theme id, the action bar's options and title, the shared
 * title and the About menu item; none of them keeps state.
 */
package com.ralreza.lagubatak;

import android.app.Activity;
import android.content.Context;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Theme, action bar and common menu items of the playlist screens.
 */
final class UiHelper {

	/**
	 * The theme resource set on the application in the manifest, or 0 when none is set.
	 */
	static int getThemeId(Context context) {
		return context.getApplicationInfo().theme;
	}

	static void setupActionBar(ActionBar actionBar, boolean homeAsUp, int displayOptions) {
		// Example: DISPLAY_SHOW_HOME | DISPLAY_SHOW_TITLE with homeAsUp true also turns on
		// DISPLAY_HOME_AS_UP. setDisplayOptions replaces all options rather than merging them.
		actionBar.setDisplayOptions(homeAsUp ? displayOptions | ActionBar.DISPLAY_HOME_AS_UP : displayOptions);
	}

	static void applyActionBarTheme(Activity activity, ActionBar actionBar, int themeId) {
		actionBar.setTitle(activity.getTitle());
	}

	static void updateActionBar(ActionBar actionBar, int themeId) {
		// A null action bar is ignored.
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(true);
		}
	}

	/**
	 * The app's title, shared when nothing is playing.
	 */
	static String getThemeTitle(Activity activity, int themeId) {
		return activity.getString(R.string.app_name);
	}

	/**
	 * Handles the items of default_options_menu that the screens leave to it: About opens
	 * dialog 0, the about dialog.
	 */
	static boolean handleMenuItem(Activity activity, MenuItem item) {
		if (item.getItemId() == R.id.about) {
			activity.showDialog(0);
			return true;
		}
		return false;
	}

}
