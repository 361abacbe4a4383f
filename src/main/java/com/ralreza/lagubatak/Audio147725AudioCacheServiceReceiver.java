/*
 * A broadcast receiver whose onReceive is empty, so every intent delivered to it is dropped.
 */
package com.ralreza.lagubatak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiving a broadcast only reads the activity field and changes no state.
 */
public class Audio147725AudioCacheServiceReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
	}
	
	/**
	 * Package-visible and never assigned in this class, so it stays null unless other code sets
	 * it.
	 */
	Audio147725 activity;
}
