package com.ralreza.lagubatak;

/**
 * The owner a SongInfo is made for.
 */
interface SongInfoOwner {
}
