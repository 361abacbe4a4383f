/*
 * Holds immutable status values. parse turns one comma-separated status line into an instance, or
 * into null. empty() hands out a single instance with all counts zero and an empty title, for when
 * no status is known. The private constructor limits creation to these two paths.
 */
package com.ralreza.lagubatak;

/**
 * A stream server's status: the values of its 7.html line
 * currentlisteners,status,peaklisteners,maxlisteners,uniquelisteners,bitrate,songtitle.
 * A status other than 0 means the source is online.
 */
public final class StreamData {

	private static final StreamData EMPTY = new StreamData(0, 0, 0, 0, 0, 0, "");

	private final int currentListeners;
	private final int status;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;

	private StreamData(int currentListeners, int status, int peakListeners, int maxListeners,
			int uniqueListeners, int bitrate, String songTitle) {
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
	}

	/** The one shared instance meaning "no stream data"; the screens compare it by identity. */
	public static StreamData empty() {
		return EMPTY;
	}

	/**
	 * Parses a status line; the song title is the rest of the line after the sixth comma, so it
	 * may contain commas. Returns null when the line is not such a status line.
	 */
	static StreamData parse(String line) {
		// trim drops the line break a page ends with. The limit of 7 stops splitting after the
		// sixth comma, e.g. "5,1,9,100,7,128,A, B" gives the title "A, B".
		String[] values = line.trim().split(",", 7);
		// A line with fewer than six commas, such as an HTML error page, is not a status line.
		if (values.length < 7) {
			return null;
		}
		try {
			// Each number is trimmed before parsing, so " 5" is accepted. Any field that is not an
			// integer, or is outside int range, rejects the whole line.
			return new StreamData(Integer.parseInt(values[0].trim()), Integer.parseInt(values[1].trim()),
					Integer.parseInt(values[2].trim()), Integer.parseInt(values[3].trim()),
					Integer.parseInt(values[4].trim()), Integer.parseInt(values[5].trim()), values[6].trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public int getStatus() {
		return status;
	}

	public int getCurrentListeners() {
		return currentListeners;
	}

	public int getUniqueListeners() {
		return uniqueListeners;
	}

	public int getPeakListeners() {
		return peakListeners;
	}

	public int getMaxListeners() {
		return maxListeners;
	}

	public int getBitrate() {
		return bitrate;
	}

	public String getSongTitle() {
		return songTitle;
	}
}
