package com.ralreza.lagubatak;

import java.io.Serializable;

/**
 * One entry of the audio cache: download status and progress, the cached file's path, whether
 * the file is fully cached, whether it is pinned, and the saved playback position.
 */
public final class CacheItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final CacheItem EMPTY = new CacheItem();

	CacheState state = CacheState.NONE;
	int progress;
	String filePath = "";
	boolean cached;
	boolean pinned;
	int savedPosition;

	/** The item for a URI the cache does not hold; shared, never written to. */
	public static CacheItem empty () {
		return EMPTY;
	}

	public boolean isPinned () {
		return pinned;
	}

	public CacheState getState () {
		return state;
	}

	/** True when the file has been downloaded in full. */
	public boolean isComplete () {
		return cached;
	}
}
