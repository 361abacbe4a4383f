/*
 * Mirrors FileDownloader broadcasts into the service's cache entries and re-sends them as audio
 * cache events. Each branch acts only on a non-empty URI the cache already holds, so reports for
 * unknown entries are ignored. DOWNLOADING sets the status, DOWNLOADED also marks the entry
 * cached, CANCELLED only sets the status, and ERROR sets the status and raises an error broadcast.
 */
package com.ralreza.lagubatak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Class for the receiver used by the audio cache service
 */
public class FileDownloaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;
	
	public FileDownloaderReceiver (AudioCacheService service) {
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if ("com.ralreza.lagubatak.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
			String fromUri = intent.getStringExtra("com.ralreza.lagubatak.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && service.cache.contains(fromUri)) {
				String toPath = intent.getStringExtra("com.ralreza.lagubatak.extra.TO_PATH");
				
				service.cache.setStatus(fromUri, CacheState.DOWNLOADING);
				
				// rebroadcast as an audio cache event
				service.broadcastDownloading(fromUri, toPath);
			}
		}
		
		if ("com.ralreza.lagubatak.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			String fromUri = intent.getStringExtra("com.ralreza.lagubatak.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && service.cache.contains(fromUri)) {
				String toPath = intent.getStringExtra("com.ralreza.lagubatak.extra.TO_PATH");
				
				// The cached flag is what download() checks, together with the file existing, to
				// skip a later download unless overwrite is set.
				service.cache.setCached(fromUri, true);
				service.cache.setStatus(fromUri, CacheState.DOWNLOADED);
				
				// Defaults to false when absent; it carries the flag download() put on the
				// original request.
				boolean autoPlay = intent.getBooleanExtra("com.ralreza.lagubatak.extra.AUTOPLAY", false);
				service.broadcastDownloaded(fromUri, toPath, autoPlay);
			}
			
		} else if ("com.ralreza.lagubatak.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.ralreza.lagubatak.extra.FROM_URI");
			
			if (fromUri != null && fromUri.length() > 0 && service.cache.contains(fromUri)) {
				service.cache.setStatus(fromUri, CacheState.CANCELLED);
			}
			
		} else if ("com.ralreza.lagubatak.FileDownloader.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.ralreza.lagubatak.extra.FROM_URI");
			
			if (fromUri != null && fromUri.length() > 0 && service.cache.contains(fromUri)) {
				service.cache.setStatus(fromUri, CacheState.ERROR);
				String errorMessage = intent.getStringExtra("com.ralreza.lagubatak.extra.ERROR_MESSAGE");
				
				// Without a message the plain error goes out, whose FILE extra is empty because
				// broadcastError() passes "".
				if (errorMessage != null && errorMessage.length() > 0) {
					service.broadcastErrorMessage(fromUri, errorMessage);
				} else service.broadcastError();
			}
		}

	}

}
