/*
 * Reports whether external storage is mounted and writable, by comparing Environment's external
 * storage state.
 */
package com.ralreza.lagubatak;

import android.os.Environment;

/**
 * Device conditions the audio cache depends on.
 */
final class Settings {

	/** True when external storage is mounted and writable. */
	static boolean isStorageAvailable () {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
