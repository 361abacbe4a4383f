/*
 * Reads track tags from an asset file descriptor off the main thread and hands the result to a
 * TrackInfoCallback on the main thread. A failure or a null descriptor yields
 * TrackMetadata.empty() instead of null. Cancelling drops the callback, so no result is delivered.
 */
package com.ralreza.lagubatak;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataLoadTask extends AsyncTask<AssetFileDescriptor, Void, TrackMetadata> implements TrackInfoTask {

	private TrackInfoCallback callback;

	@SuppressWarnings("resource")
	private static TrackMetadata extractMetadata(AssetFileDescriptor... params) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		if (params[0] != null) {
			try {
				AssetFileDescriptor afd = params[0];
				// The offset and length limit reading to this asset's slice of the file
				// descriptor.
				retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				return new TrackMetadataBuilder()
						.title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
						.artist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? retriever
								.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : retriever
								.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST)).album(
								retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)).year(
								retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)).duration(
								retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)).genre(
								retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (RuntimeException re) {
				re.printStackTrace();
			} finally {
				// The retriever is released on both success and failure, before either return.
				try {
					retriever.release();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return TrackMetadata.empty();
	}

	public MetadataLoadTask(TrackInfoCallback pCallback) {
		this.callback = pCallback;
	}

	@Override
	protected final TrackMetadata doInBackground(
			AssetFileDescriptor... params) {
		return extractMetadata(params);
	}

	@Override
	protected final void onPostExecute(TrackMetadata metadata) {
		// The isCancelled check keeps a result from reaching the callback after a cancel.
		if (!isCancelled()) {
			if (this.callback != null) {
				this.callback.onTrackInfo(metadata);
			}
		}
	}

	@Override
	protected final void onCancelled() {
		this.callback = null;
	}

}
