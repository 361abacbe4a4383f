/*
 * Collects a folder string, modes and track arrays, then build() makes a Playlist from them. Calls
 * chain, and build should come last: the modes are applied to the new playlist only there.
 * setSource and setOwner accept their values but keep nothing. Tracks get their array index as
 * original position, which lets SEQUENTIAL restore array order after a shuffle.
 */
package com.ralreza.lagubatak;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a screen's Playlist from its folder string and its four track arrays (files, titles,
 * descriptions, types). Without setTracks the playlist is empty: the one handed to the playlist
 * manager for expansion.
 */
public class PlaylistBuilder {

	private String folder;
	private final List<AudioItem> items = new ArrayList<AudioItem>();
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;

	/**
	 * The context is not kept; setTracks takes its own.
	 */
	public PlaylistBuilder(Context context) {
	}

	/** The id and name of the playlist, e.g. "Audio147541/playlist_612450_450419_147541". */
	public PlaylistBuilder setFolder(String folder) {
		this.folder = folder;
		return this;
	}

	/** One track per index of the four parallel string arrays. */
	public PlaylistBuilder setTracks(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
		Resources res = context.getResources();
		String[] files = res.getStringArray(filesRes), titles = res.getStringArray(titlesRes),
				descriptions = res.getStringArray(descriptionsRes), types = res.getStringArray(typesRes);
		// Bounded by the files array: each other array must be at least as long, or indexing
		// throws. Track i gets position i, e.g. file 0 gets position 0.
		for (int i = 0; i < files.length; i++) {
			items.add(new AudioItem(files[i], titles[i], descriptions[i], TrackType.fromWord(types[i]), i));
		}
		return this;
	}

	/** Every playlist here is built from the screen's own arrays (AUTOMATIC), so nothing is kept. */
	public PlaylistBuilder setSource(PlaylistSource source) {
		return this;
	}

	public PlaylistBuilder setPlaylistMode(PlaylistMode mode) {
		playlistMode = mode;
		return this;
	}

	public PlaylistBuilder setRepeatMode(RepeatMode mode) {
		repeatMode = mode;
		return this;
	}

	/** The owning activity's class name; a playlist is identified by its folder, so nothing is kept. */
	public PlaylistBuilder setOwner(String owner) {
		return this;
	}

	/** A SHUFFLE mode shuffles the tracks. */
	public Playlist build() {
		// The folder string serves as both id and name, and the builder's own list is handed over,
		// not copied.
		Playlist playlist = new Playlist(folder, folder, null, items);
		playlist.setRepeatMode(repeatMode);
		// Applied after repeat mode; the new playlist starts SEQUENTIAL, so SHUFFLE here shuffles
		// the tracks, and with currentIndex -1 no track is kept in place.
		playlist.setPlaylistMode(playlistMode);
		return playlist;
	}
}
