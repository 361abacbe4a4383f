package com.ralreza.lagubatak;

/**
 * State of one entry of the audio cache; the name travels in STATUS_CHANGE broadcasts.
 */
public enum CacheState {
	NONE, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, READY, PLAYING, STREAMING, STOPPED, PAUSED
}
