/*
 * With a single constant, the player_type preference can only name STREAM.
 */
package com.ralreza.lagubatak;

/**
 * How the playback service plays: the screens always ask for STREAM.
 */
public enum PlayerType {
	STREAM
}
