package com.ralreza.lagubatak;

/**
 * The audio cache options CacheRefreshTask follows. Nothing in the app changes them.
 */
final class CacheSettings {

	/** Pinned tracks stay pinned while they are in the playlist. */
	static boolean isKeepCachedEnabled () {
		return true;
	}

	/** Queued remote tracks that are not fully cached are queued again. */
	static boolean isRemoveFromPlaylistEnabled () {
		return false;
	}
}
