/*
 * Holds the bound AudioCacheService in activity.audioCacheService for exactly as long as the
 * connection lasts. It asks the service to load the Audio147725_cache.dat index as soon as it
 * binds.
 */
package com.ralreza.lagubatak;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio147725 to AudioCacheService and has it load this screen's cache index. While the
 * service is gone, the screen sends its cache requests as intents instead.
 */
final class Audio147725CacheServiceConnection implements ServiceConnection
{
	final Audio147725 activity;

	Audio147725CacheServiceConnection(Audio147725 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service)
	{
		// The IBinder must be a ServiceBinder, or this cast throws ClassCastException.
		activity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		activity.audioCacheService.requestCache("Audio147725_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName className)
	{
		// Nulling the field lets other code test audioCacheService to learn whether the service is
		// reachable.
		activity.audioCacheService = null;
	}
}
