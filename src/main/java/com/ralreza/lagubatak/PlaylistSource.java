/*
 * Single constant; PlaylistBuilder.setSource accepts it and keeps nothing.
 */
package com.ralreza.lagubatak;

/**
 * Where a playlist comes from: the screens build theirs from the track arrays.
 */
public enum PlaylistSource {
	AUTOMATIC
}
