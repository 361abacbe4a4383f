/*
 * Maps a word from a playlist's track type array to an enum value; isLiveStream is true only for
 * STREAM.
 */
package com.ralreza.lagubatak;

import java.util.Locale;

/**
 * Kind of a playlist entry, named by the words of the *_track_types arrays: local (a file in the
 * playlist's asset folder), remote (an http(s) URL of a file), stream (a live stream URL) and
 * playlist (an .m3u list whose entries become tracks when the playlist is expanded).
 */
public enum TrackType {
	LOCAL, REMOTE, STREAM, PLAYLIST;

	/**
	 * The type named by an array word such as "local"; an unknown word throws
	 * IllegalArgumentException.
	 */
	static TrackType fromWord(String word) {
		// Trimmed and uppercased with Locale.US, so " Local " gives LOCAL on every device,
		// including Turkish-locale ones where "i" would otherwise become a dotted capital. A null
		// word throws NullPointerException.
		return valueOf(word.trim().toUpperCase(Locale.US));
	}

	public boolean isLiveStream() {
		return this == STREAM;
	}
}
