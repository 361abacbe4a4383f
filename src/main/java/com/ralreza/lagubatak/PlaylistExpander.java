/*
 * Collects entries, then build() walks them in order. A plain track is copied with its new index,
 * and a playlist entry is opened and read by readList. Each track gets its index in the result as
 * position, so the expanded playlist has one continuous original order. A volatile state field
 * lets another thread's cancel() be seen between entries and between list lines. The result is a
 * new Playlist, or null on cancel or on any read failure.
 */
package com.ralreza.lagubatak;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the expanded playlist on the playlist manager's worker thread: the tracks added, in
 * order, with each "playlist" entry replaced by the tracks of its .m3u list. A local list is read
 * from the playlist's asset folder (see Playlist.getFolder), a URL over HTTP. #EXTINF lines give
 * the titles; http(s) entries become remote tracks and other entries local ones. cancel() may be
 * called from another thread; build() then stops and returns null.
 */
public class PlaylistExpander {

	/**
	 * Life cycle PENDING, RUNNING, then DONE; CANCELLED can be set at any time by cancel().
	 */
	private static final int PENDING = 0, RUNNING = 1, DONE = 2, CANCELLED = 3;

	private final String id;
	private final String name;
	private String description;
	private final List<AudioItem> entries = new ArrayList<AudioItem>();
	/**
	 * Volatile so that a cancel() from another thread is seen by the building thread.
	 */
	private volatile int state = PENDING;

	public PlaylistExpander(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public PlaylistExpander setDescription(String description) {
		this.description = description;
		return this;
	}

	/** Categories or tags: the playlists of this app have none, and the result keeps none. */
	public PlaylistExpander add(String[] labels) {
		return this;
	}

	/** Tracks of an existing playlist, in order. */
	public PlaylistExpander add(List<AudioItem> tracks) {
		entries.addAll(tracks);
		return this;
	}

	/** One entry per index of the four parallel arrays, as in the *_track_* resources. */
	public PlaylistExpander add(String[] files, String[] titles, String[] descriptions, String[] types) {
		for (int i = 0; i < files.length; i++) {
			// Position -1 only marks an entry not yet placed; build gives every track a real
			// position.
			entries.add(new AudioItem(files[i], titles[i], descriptions[i], TrackType.fromWord(types[i]), -1));
		}
		return this;
	}

	/**
	 * Reads the .m3u lists and returns the playlist, or null when cancelled or when a list cannot be
	 * read.
	 */
	public Playlist build(Context context) {
		// A build that was cancelled before it started reads nothing.
		if (isCancelled()) {
			return null;
		}
		state = RUNNING;
		List<AudioItem> items = new ArrayList<AudioItem>();
		try {
			for (AudioItem entry : entries) {
				if (isCancelled()) {
					return null;
				}
				if (entry.getType() == TrackType.PLAYLIST) {
					readList(context, entry, items);
				} else {
					// Positions follow the result's length, e.g. a plain track after a 3-track
					// list gets position 3.
					items.add(new AudioItem(entry.getUri(), entry.getTitle(), entry.getDescription(),
							entry.getType(), items.size()));
				}
			}
		} catch (IOException e) {
			// One unreadable list fails the whole build; no partial playlist is returned.
			e.printStackTrace();
			return null;
		}
		// A cancel during the last list stops its read loop early, so this check keeps that
		// partial result from being returned.
		if (isCancelled()) {
			return null;
		}
		state = DONE;
		return new Playlist(id, name, description, items);
	}

	/** Adds the tracks of one .m3u list; they share the list entry's description. */
	private void readList(Context context, AudioItem list, List<AudioItem> items) throws IOException {
		String uri = list.getUri();
		boolean remote = isUrl(uri);
		HttpURLConnection connection = null;
		InputStream in;
		if (remote) {
			connection = (HttpURLConnection) new URL(uri).openConnection();
			// Each timeout is 15 s, so a stalled server fails the build instead of blocking the
			// worker.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			in = connection.getInputStream();
		} else {
			in = context.getAssets().open(Playlist.folderOf(id) + "/" + uri);
		}
		try {
			// List contents are decoded as UTF-8.
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String title = null;
			// Stops at end of stream or on cancel; build checks cancel again after this returns.
			for (String line; (line = reader.readLine()) != null && !isCancelled();) {
				line = line.trim();
				if (line.startsWith("#EXTINF:")) {
					// "#EXTINF:<seconds>,<title>"
					int comma = line.indexOf(',');
					// E.g. "#EXTINF:215,Song" gives "Song"; with no comma the title is null and
					// the file name is used.
					title = (comma != -1) ? line.substring(comma + 1).trim() : null;
				} else if ((line.length() > 0) && !line.startsWith("#")) {
					// A relative line in a remote list resolves against the list's own URL,
					// replacing its last path segment; local lines stay as written.
					String entry = remote ? new URL(new URL(uri), line).toString() : line;
					if (title == null || title.length() == 0) {
						// With no title, the last path segment names the track, e.g. "dir/b.mp3"
						// gives "b.mp3".
						title = entry.substring(entry.lastIndexOf('/') + 1);
					}
					items.add(new AudioItem(entry, title, list.getDescription(),
							isUrl(entry) ? TrackType.REMOTE : TrackType.LOCAL, items.size()));
					// Cleared so that the next entry does not reuse this #EXTINF title.
					title = null;
				}
			}
		} finally {
			// The stream is closed before the connection is dropped, on success and on failure
			// alike.
			in.close();
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static boolean isUrl(String uri) {
		// The prefix check is case-sensitive, so only lower-case schemes count as remote.
		return uri.startsWith("http://") || uri.startsWith("https://");
	}

	public void cancel() {
		state = CANCELLED;
	}

	public boolean isCancelled() {
		return state == CANCELLED;
	}

	public boolean isRunning() {
		return state == RUNNING;
	}

	/** Created but not yet building. */
	public boolean isPending() {
		return state == PENDING;
	}
}
