/*
 * Maps the ordinal of each enum constant to a case number starting at 1, for switches over
 * PlaylistMode, PlaylistStatus, PlayerState and RepeatMode. The arrays are sized by
 * values().length and filled once in the static initializer, and unlisted constants keep 0. Each
 * store sits in its own try, so a NoSuchFieldError skips only that entry.
 */
package com.ralreza.lagubatak;

// Ordinal lookup tables for switches over the player enums
final class EnumSwitchTables
{
	/**
	 * PLAYLIST_MODE[mode.ordinal()] gives 1 for SEQUENTIAL, 2 for SHUFFLE and 0 for any other
	 * constant.
	 */
	static final int[] PLAYLIST_MODE = new int[PlaylistMode.values().length];
	static final int[] PLAYLIST_STATUS;
	static final int[] PLAYER_STATE;
	static final int[] REPEAT_MODE;

	static {
		try {
			PLAYLIST_MODE[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			PLAYLIST_MODE[PlaylistMode.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		// Only the three error statuses get numbers 1 to 3, so every other status maps to 0.
		PLAYLIST_STATUS = new int[PlaylistStatus.values().length];
		try {
			PLAYLIST_STATUS[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			PLAYLIST_STATUS[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			PLAYLIST_STATUS[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		// Preparing maps to 1, Stopped to 2, Playing to 3 and Paused to 4.
		PLAYER_STATE = new int[PlayerState.values().length];
		try {
			PLAYER_STATE[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			PLAYER_STATE[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			PLAYER_STATE[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			PLAYER_STATE[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		REPEAT_MODE = new int[RepeatMode.values().length];
		try {
			REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
	}
}
