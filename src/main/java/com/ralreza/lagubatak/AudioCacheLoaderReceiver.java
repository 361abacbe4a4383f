/*
 * Handles the cache loader's LOADED, CANCELLED and ERROR broadcasts for an AudioCacheService. It
 * acts only when the broadcast's file name equals the service's loadingFileName, so replies for an
 * earlier or different request are dropped. On LOADED it swaps in the parceled cache, clears a
 * matching pending request and attaches a listener before telling clients. Each handled outcome
 * ends by clearing the loading flag and name.
 */
package com.ralreza.lagubatak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Class for the receiver used by the audio cache service
 */
public class AudioCacheLoaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;
	
	public AudioCacheLoaderReceiver (AudioCacheService service) {
		this.service = service;
	}
	
	@Override
	public void onReceive (Context context, Intent intent) {
		final String action = intent.getAction();

		if ("com.ralreza.lagubatak.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			final String fileName = intent.getStringExtra("com.ralreza.lagubatak.extra.FILENAME");

			// A null name, or a mismatch such as LOADED for "a.dat" while "b.dat" is loading,
			// leaves the service untouched.
			if (fileName != null && fileName.equals(service.loadingFileName)) {
				
				service.cacheFileName = fileName;
				service.cache = (AudioCacheMap) intent.getParcelableExtra("com.ralreza.lagubatak.extra.AUDIO_CACHE");
				
				// remove from pending if it is
				if (fileName.equals(service.pendingFileName))
					service.pendingFileName = "";
				
				// attach a listener to the loaded cache
				service.cache.setListener(new LoadedCacheListener(this));
				
				service.broadcastLoaded(fileName);
				
				service.loading = false;
				// Clearing the name matters because loadCache returns early when asked for the
				// name it is already loading.
				service.loadingFileName = "";
			}
			
		} else if ("com.ralreza.lagubatak.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			final String fileName = intent.getStringExtra("com.ralreza.lagubatak.extra.FILENAME");

			if (fileName != null && fileName.equals(service.loadingFileName)) {
				service.broadcastCancelled(fileName);
				service.loading = false;
				service.loadingFileName = "";
			}
			
		} else if ("com.ralreza.lagubatak.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			final String fileName = intent.getStringExtra("com.ralreza.lagubatak.extra.FILENAME");

			if (fileName != null && fileName.equals(service.loadingFileName)) {
				service.broadcastError ();
				service.loading = false;
				service.loadingFileName = "";
			}
		}
	}

}
