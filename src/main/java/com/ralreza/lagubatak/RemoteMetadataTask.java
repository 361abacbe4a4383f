/*
 * Reads tags in the background through MediaMetadataRetriever and builds a TrackMetadata from
 * them. The result goes to the callback on the main thread in onPostExecute, and cancelling drops
 * the callback so that nothing is reported. A read failure yields TrackMetadata.empty() instead of
 * an exception.
 */
package com.ralreza.lagubatak;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads tags from a remote track's URL off the main thread and reports them unless the task was
 * cancelled.
 */
public final class RemoteMetadataTask extends AsyncTask<String, Void, TrackMetadata> implements TrackInfoTask {

	/**
	 * Not final: onCancelled sets it to null.
	 */
	private TrackInfoCallback callback;

	public RemoteMetadataTask(TrackInfoCallback callback) {
		this.callback = callback;
	}

	@Override
	protected TrackMetadata doInBackground(String... params) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// The first parameter is the URL; the request goes out with no extra headers.
			retriever.setDataSource(params[0], new HashMap<String, String>());
			// Artist falls back to album artist when no artist tag exists.
			String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			return new TrackMetadataBuilder()
					.title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
					.artist(artist != null ? artist : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
					.album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
					.year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
					.duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
					.genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
		} catch (RuntimeException e) {
			// The URL could not be read; callers still get a value.
			return TrackMetadata.empty();
		} finally {
			try {
				// Released in every case; a failed release is only logged, and the result is
				// returned anyway.
				retriever.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPostExecute(TrackMetadata metadata) {
		// A cancelled task does not report its result even if extraction finished.
		if (!isCancelled() && (callback != null)) {
			// Runs on the main thread, so the callback can update views directly.
			callback.onTrackInfo(metadata);
		}
	}

	@Override
	protected void onCancelled() {
		// Dropping the callback keeps a cancelled task from holding on to its listener.
		callback = null;
	}
}
