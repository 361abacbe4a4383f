/*
 * Receives the set-ringtone service's RINGTONE_SET and ERROR broadcasts for the list activity,
 * which registers it in onStart and unregisters it in onStop; it keeps the activity it was built
 * with.
 */
package com.ralreza.lagubatak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio147725SetRingtoneReceiver extends BroadcastReceiver
{
	public Audio147725SetRingtoneReceiver(final Audio147725 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		final String action = intent.getAction();
		
		if ("com.ralreza.lagubatak.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}
		else if ("com.ralreza.lagubatak.SetRingtoneService.ERROR".equals(action))
		{
		}
	}
	
	final Audio147725 activity;
}
