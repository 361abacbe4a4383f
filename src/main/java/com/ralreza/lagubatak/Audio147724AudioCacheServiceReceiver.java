/*
 * Receiver for cache-service broadcasts that drops every intent it gets and holds an unused slot
 * for the Audio147724 screen.
 */
package com.ralreza.lagubatak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * onReceive takes no action, and the constructor does not set the activity field.
 */
public class Audio147724AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Package-visible, so other classes in this package may assign it.
	 */
	Audio147724 activity;

	public Audio147724AudioCacheServiceReceiver() {}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Cache broadcasts need no handling here
	}
}
