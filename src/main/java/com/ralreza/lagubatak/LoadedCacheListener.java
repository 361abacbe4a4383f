/*
 * Forwards each file's cache status change to the service held by the receiver, which rebroadcasts
 * it unchanged.
 */
package com.ralreza.lagubatak;

/**
 * Listener put on a map the loader brought back: every status change is rebroadcast by the
 * service that received the map.
 */
final class LoadedCacheListener implements CacheListener {

	final AudioCacheLoaderReceiver receiver;

	LoadedCacheListener (AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onStatusChanged (String fileName, CacheState status) {
		receiver.service.broadcastStatusChange(fileName, status);
	}
}
