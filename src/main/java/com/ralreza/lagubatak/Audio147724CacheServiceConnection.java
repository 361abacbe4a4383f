/*
 * Connects Audio147724 to AudioCacheService. On bind it stores the service, marks it bound and
 * asks it to load the cache index. On disconnect it clears the bound flag and the activity's cache
 * state, so the activity's view of the service follows the connection.
 */
package com.ralreza.lagubatak;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio147724CacheServiceConnection implements ServiceConnection
{
	final Audio147724 activity;

	Audio147724CacheServiceConnection(Audio147724 activity) {
    	this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// The binder must be a ServiceBinder; any other IBinder type throws ClassCastException
		// here.
		activity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		activity.cacheServiceBound = true;

    	// The cache index loads as soon as the service binds, from a file name fixed for this
    	// activity.
    	activity.audioCacheService.requestCache("Audio147724_cache.dat");
    }

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// On disconnect both the flag and the activity's cache state are cleared.
		activity.cacheServiceBound = false;
		activity.clearCacheState();
	}
}
