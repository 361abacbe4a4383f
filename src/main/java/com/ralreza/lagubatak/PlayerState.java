/*
 * Four states a playback service can report to the screens.
 */
package com.ralreza.lagubatak;

/**
 * State of the playback service; the constant names travel in STATE_CHANGED broadcasts and preferences.
 */
public enum PlayerState {
	Preparing, Playing, Paused, Stopped
}
