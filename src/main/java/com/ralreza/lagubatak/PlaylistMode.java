/*
 * Two play orders, switched through Playlist.setPlaylistMode.
 */
package com.ralreza.lagubatak;

/**
 * Play order of a playlist; the name is kept in the PLAYLIST_MODE preference.
 */
public enum PlaylistMode {
	SEQUENTIAL, SHUFFLE
}
