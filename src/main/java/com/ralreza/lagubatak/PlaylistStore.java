/*
 * Serializes a Playlist and its save time into one JSON object in a private app file, and parses
 * it back with Playlist.fromJson. load and save each move state from LOADING or SAVING to LOADED,
 * SAVED or FAILED, and they check for CANCELLED before changing anything lasting. JSON errors
 * reach the caller as IOException, so only one exception type has to be caught. The playlist comes
 * from the constructor or from a load, and readPlaylist hands it out.
 */
package com.ralreza.lagubatak;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves a playlist with its save time as JSON {timestamp, playlist} in an app-private file and
 * loads it back. state may be set to CANCELLED from another thread; a cancelled load keeps no
 * playlist and a cancelled save writes nothing.
 */
public class PlaylistStore {

	/** Save time in ms since the epoch. */
	public long timestamp;
	/**
	 * Volatile so that a CANCELLED set from another thread stops the read loop or the write.
	 */
	public volatile StoreState state;
	private Playlist playlist;

	public PlaylistStore() {
	}

	public PlaylistStore(Playlist playlist) {
		this.playlist = playlist;
	}

	/** Throws FileNotFoundException when there is no saved file, IOException when it is unreadable. */
	public void load(Context context, String filename) throws IOException {
		state = StoreState.LOADING;
		try {
			InputStream in = context.openFileInput(filename);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[8192];
				// Reads in 8 KiB chunks and stops early once cancelled.
				for (int n; (n = in.read(buffer)) != -1 && !isCancelled();) {
					bytes.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			// A cancelled load returns with state still CANCELLED and leaves the previous playlist
			// and timestamp as they were.
			if (isCancelled()) {
				return;
			}
			JSONObject json = new JSONObject(bytes.toString("UTF-8"));
			// Everything is parsed before any field is assigned, so a parse failure keeps the
			// previous playlist and timestamp.
			Playlist loaded = Playlist.fromJson(json.getJSONObject("playlist"));
			timestamp = json.getLong("timestamp");
			playlist = loaded;
			state = StoreState.LOADED;
		} catch (JSONException e) {
			state = StoreState.FAILED;
			// Wrapped so that callers handle a corrupt file as an IOException.
			throw new IOException(e);
		} catch (IOException e) {
			state = StoreState.FAILED;
			throw e;
		}
	}

	/** Writes the playlist with the current time. */
	public void save(Context context, String filename) throws IOException {
		state = StoreState.SAVING;
		try {
			// The timestamp is updated even when the save is then cancelled.
			timestamp = System.currentTimeMillis();
			// Needs a playlist from the constructor or a previous load.
			byte[] data = new JSONObject().put("timestamp", timestamp).put("playlist", playlist.toJson())
					.toString().getBytes("UTF-8");
			// Checked after serializing and before opening the file, so a cancelled save leaves
			// the existing file untouched.
			if (isCancelled()) {
				return;
			}
			// MODE_PRIVATE replaces any earlier file of that name.
			OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			state = StoreState.SAVED;
		} catch (JSONException e) {
			state = StoreState.FAILED;
			throw new IOException(e);
		} catch (IOException e) {
			state = StoreState.FAILED;
			throw e;
		}
	}

	/** The playlist read by load. */
	public Playlist readPlaylist(Context context) {
		// The context is not used; the result is null until a constructor playlist or a successful
		// load sets it.
		return playlist;
	}

	public boolean isLoading() {
		return state == StoreState.LOADING;
	}

	public boolean isSaving() {
		return state == StoreState.SAVING;
	}

	public boolean isCancelled() {
		return state == StoreState.CANCELLED;
	}

	public boolean hasFailed() {
		return state == StoreState.FAILED;
	}
}
