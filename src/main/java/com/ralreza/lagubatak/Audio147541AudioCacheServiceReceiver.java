/*
 * Any broadcast delivered here returns without effect, so no activity or UI state changes through
 * this receiver.
 */
package com.ralreza.lagubatak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * onReceive ignores every intent, and the activity field is never assigned.
 */
public class Audio147541AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio147541 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
