package com.ralreza.lagubatak;

// Ordinal lookup tables for switches over the player enums
final class EnumSwitchTablesAlt
{
	/**
	 * Each table maps an enum constant's ordinal to a 1-based case number; a slot left at 0
	 * matches no case. Arrays are sized from values(), giving every current constant a slot.
	 */
	static final int[] $SwitchMap$com$ralreza$lagubatak$PlaylistMode = new int[PlaylistMode.values().length];
	static final int[] $SwitchMap$com$ralreza$lagubatak$PlaylistStatus;
	static final int[] $SwitchMap$com$ralreza$lagubatak$PlayerState;
	static final int[] $SwitchMap$com$ralreza$lagubatak$RepeatMode;

	static {
		// Each store has its own try, so a constant missing at run time (NoSuchFieldError) leaves
		// only its slot at 0 while the other entries still fill.
		try {
			$SwitchMap$com$ralreza$lagubatak$PlaylistMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$ralreza$lagubatak$PlaylistMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		$SwitchMap$com$ralreza$lagubatak$PlaylistStatus = new int[PlaylistStatus.values().length];
		try {
			$SwitchMap$com$ralreza$lagubatak$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$ralreza$lagubatak$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$ralreza$lagubatak$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		$SwitchMap$com$ralreza$lagubatak$PlayerState = new int[PlayerState.values().length];
		try {
			$SwitchMap$com$ralreza$lagubatak$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$ralreza$lagubatak$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$ralreza$lagubatak$PlayerState[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$ralreza$lagubatak$PlayerState[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		$SwitchMap$com$ralreza$lagubatak$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$ralreza$lagubatak$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$ralreza$lagubatak$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$ralreza$lagubatak$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
	}
}
