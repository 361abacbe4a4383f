/*
 * Immutable holder of six tag strings. TrackMetadataBuilder, or other code in this package,
 * creates instances, and empty() returns one shared instance with every value null.
 */
package com.ralreza.lagubatak;

/**
 * Tags read from a track (title, artist, album, year, duration, genre); a value is null when the
 * track has no such tag. Built by TrackMetadataBuilder.
 */
public final class TrackMetadata {

	/**
	 * Every getter of this instance returns null, the same as for a track with none of the tags.
	 */
	private static final TrackMetadata EMPTY = new TrackMetadata(null, null, null, null, null, null);

	private final String title;
	private final String artist;
	private final String album;
	private final String year;
	private final String duration;
	private final String genre;

	/**
	 * Package-private, so code outside the package builds instances through TrackMetadataBuilder.
	 * Any argument may be null.
	 */
	TrackMetadata(String title, String artist, String album, String year, String duration, String genre) {
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.duration = duration;
		this.genre = genre;
	}

	/** The shared instance with no tags, reported when the tags could not be read. */
	public static TrackMetadata empty() {
		return EMPTY;
	}

	public String getTitle() {
		return title;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}

	public String getDuration() {
		return duration;
	}

	public String getGenre() {
		return genre;
	}
}
