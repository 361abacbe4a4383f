/*
 * Receiver bound to one activity for SetRingtoneService results. onReceive compares the action
 * with RINGTONE_SET and then ERROR and returns. A null action fails both comparisons without
 * throwing, because equals is called on the constant.
 */
package com.ralreza.lagubatak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for RINGTONE_SET and ERROR from SetRingtoneService. onReceive reads the action but
 * changes no state for either.
 */
public class Audio147541SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio147541 activity;

	public Audio147541SetRingtoneReceiver(Audio147541 activity)
	{
		super();
        this.activity = activity;
	}


	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (!"com.ralreza.lagubatak.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			"com.ralreza.lagubatak.SetRingtoneService.ERROR".equals(action);
		}
	}
}
