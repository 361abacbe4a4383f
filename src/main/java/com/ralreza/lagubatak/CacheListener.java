package com.ralreza.lagubatak;

/**
 * Told by an AudioCacheStore each time the status of one of its entries is set.
 */
public interface CacheListener {

	void onStatusChanged (String fileName, CacheState status);
}
