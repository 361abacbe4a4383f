package com.ralreza.lagubatak;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds to AudioCacheService and turns cacheServiceBound on for as long as the connection lasts.
 */
final class CacheServiceConnection implements ServiceConnection {

    final Audio147541 activity;

    CacheServiceConnection(Audio147541 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className,
            IBinder b) {
        ServiceBinder binder = (ServiceBinder) b;
        this.activity.cacheService = (AudioCacheService) binder
                .getService();
        this.activity.cacheServiceBound = true;
        // Asks the cache service for this fixed file name on every connect.
        this.activity.cacheService.requestCache("Audio147541_cache.dat");
        this.activity.startCacheRefresh();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.activity.cacheServiceBound = false;
        // After the flag is cleared, clearCacheState drops the lost service.
        this.activity.clearCacheState();
    }
    
}
