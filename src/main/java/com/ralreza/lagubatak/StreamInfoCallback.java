/*
 * A failed fetch reaches the receiver twice: first onError with the stream URL and a code, then
 * onStreamInfo(null). A successful fetch calls only onStreamInfo.
 */
package com.ralreza.lagubatak;

/**
 * Receives the result of a StreamMetadataTask on the main thread: onError (result -1 when the
 * server could not be reached, -3 when it gave no status line) is followed by onStreamInfo(null).
 */
public interface StreamInfoCallback {

	void onStreamInfo(StreamData streamData);

	void onError(String url, int result);
}
