package com.ralreza.lagubatak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Class for the receiver used by the audio cache service
 */
public class AudioCacheSaverReceiver extends BroadcastReceiver {
	/**
	 * Handles the saver service's answers for the owning AudioCacheService. Whether a save
	 * succeeds, is cancelled or fails, it ends the save and starts any pending load.
	 */
	final AudioCacheService service;
	
	public AudioCacheSaverReceiver (AudioCacheService service) {
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if ("com.ralreza.lagubatak.AudioCacheSaver.broadcast.SAVED".equals(action)) {
			final String fileName = intent.getStringExtra("com.ralreza.lagubatak.extra.FILENAME");
			
			// Answers for any file other than the one currently saving are ignored.
			if (fileName != null && fileName.equals(service.savingFileName)) {
				
				service.broadcastSaved(fileName);
				
				// Must be cleared before loadCache runs so the service is no longer marked as
				// saving when the next load starts.
				service.saving = false;
				service.savingFileName = "";
				
				// load the cache that was requested while saving
				if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
					// loadCache already clears pendingFileName when the names match, so the next
					// line only covers a load that was refused.
					service.loadCache(service.pendingFileName);
					service.pendingFileName = "";
				} 
			}
		} else if ("com.ralreza.lagubatak.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
			final String fileName = intent.getStringExtra("com.ralreza.lagubatak.extra.FILENAME");
			
			if (fileName != null && fileName.equals(service.savingFileName)) {
				service.broadcastCancelled(fileName);
				
				service.saving = false;
				service.savingFileName = "";
				
				// load the cache that was requested while saving
				if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
					// A cancelled save still lets the requested cache load.
					service.loadCache(service.pendingFileName);
					service.pendingFileName = "";
				} 
				
			}
		} else if ("com.ralreza.lagubatak.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			final String fileName = intent.getStringExtra("com.ralreza.lagubatak.extra.FILENAME");
			
			if (fileName != null && fileName.equals(service.savingFileName)) {
				// just issue error; it doesn't mean we don't have a cache file
				service.broadcastError();
				
				// After a failed save the pending cache is still loaded.
				service.saving = false;
				service.savingFileName = "";
				
				// load the cache that was requested while saving
				if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
					service.loadCache(service.pendingFileName);
					service.pendingFileName = "";
				} 
			}
		}

	}

}
