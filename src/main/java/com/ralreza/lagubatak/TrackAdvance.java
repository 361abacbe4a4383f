/*
 * Passed when a playlist moves on, telling a manual skip from the end of a track.
 */
package com.ralreza.lagubatak;

/**
 * Why a playlist moves on: MANUAL (next button) always moves, AUTOMATIC (track ended) follows the repeat mode.
 */
public enum TrackAdvance {
	MANUAL, AUTOMATIC
}
