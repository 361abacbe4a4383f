/*
 * A single-method callback, so a lambda or a small class can receive the tags.
 */
package com.ralreza.lagubatak;

/**
 * Receives the tags read by MetadataLoadTask or RemoteMetadataTask, on the main thread.
 */
public interface TrackInfoCallback {

	void onTrackInfo(TrackMetadata trackInfo);
}
