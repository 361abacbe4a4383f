/*
 * Three repeat choices read by Playlist.moveToNext and moveToPrevious.
 */
package com.ralreza.lagubatak;

/**
 * What plays after a track ends; the name is kept in the REPEAT_MODE preference.
 */
public enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
