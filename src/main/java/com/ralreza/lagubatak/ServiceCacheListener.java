/*
 * Connects a cache map to its AudioCacheService by passing each onStatusChanged call unchanged to
 * broadcastStatusChange, on the thread that reported the change.
 */
package com.ralreza.lagubatak;

/**
 * Listener AudioCacheService puts on its own map: every status change is rebroadcast.
 */
final class ServiceCacheListener implements CacheListener {

	final AudioCacheService service;

	ServiceCacheListener (AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStatusChanged (String fileName, CacheState status) {
		service.broadcastStatusChange(fileName, status);
	}
}
