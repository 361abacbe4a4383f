/*
 * A single call made when a playlist screen is created, which ties that activity's hardware volume
 * keys to AudioManager.STREAM_MUSIC.
 */
package com.ralreza.lagubatak;

import android.app.Activity;
import android.media.AudioManager;

/**
 * Start-up step shared by the playlist screens.
 */
final class StartupHelper {

	/**
	 * The volume keys set the music volume while a playlist screen is shown.
	 */
	static void onCreate(Activity activity) {
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

}
