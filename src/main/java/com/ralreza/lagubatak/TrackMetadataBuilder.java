/*
 * Collects tag values through chained calls and copies them into a new TrackMetadata on build. A
 * later call for the same tag overwrites the earlier value, and passing null clears it.
 */
package com.ralreza.lagubatak;

/**
 * Fluent builder of a TrackMetadata; a value that is not set stays null.
 */
public final class TrackMetadataBuilder {

	private String title;
	private String artist;
	private String album;
	private String year;
	private String duration;
	private String genre;

	public TrackMetadataBuilder title(String title) {
		this.title = title;
		return this;
	}

	public TrackMetadataBuilder artist(String artist) {
		this.artist = artist;
		return this;
	}

	public TrackMetadataBuilder album(String album) {
		this.album = album;
		return this;
	}

	public TrackMetadataBuilder year(String year) {
		this.year = year;
		return this;
	}

	public TrackMetadataBuilder duration(String duration) {
		this.duration = duration;
		return this;
	}

	public TrackMetadataBuilder genre(String genre) {
		this.genre = genre;
		return this;
	}

	/**
	 * Each call returns a new instance from the current values, so the builder can be changed and
	 * built again without touching earlier results.
	 */
	public TrackMetadata build() {
		return new TrackMetadata(title, artist, album, year, duration, genre);
	}
}
