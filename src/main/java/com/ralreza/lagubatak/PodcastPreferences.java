/*
 * Static reads from the default shared preferences; the private constructor keeps the class from
 * being instantiated.
 */
package com.ralreza.lagubatak;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the player settings from the app's default preferences.
 */
public final class PodcastPreferences
{
	private PodcastPreferences()
	{
	}

	/** The PlayerType named by the "player_type" preference, STREAM when it is not set. */
	public static PlayerType getPlayerType(Context context)
	{
		String name = PreferenceManager.getDefaultSharedPreferences(context).getString("player_type", null);
		// PlayerType.valueOf throws IllegalArgumentException for any stored name other than a
		// constant's name.
		return (name != null) ? PlayerType.valueOf(name) : PlayerType.STREAM;
	}
}
