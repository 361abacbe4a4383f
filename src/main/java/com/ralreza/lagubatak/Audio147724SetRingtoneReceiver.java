/*
 * Receiver tied to an Audio147724 instance through its constructor. The activity reference is
 * stored but never read by onReceive.
 */
package com.ralreza.lagubatak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for ringtone set and error broadcasts; onReceive takes no action.
 */
public class Audio147724SetRingtoneReceiver extends BroadcastReceiver {
	final Audio147724 activity;
	
	public Audio147724SetRingtoneReceiver(final Audio147724 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Ringtone results need no handling here
	}
}
