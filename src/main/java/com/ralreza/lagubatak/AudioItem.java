package com.ralreza.lagubatak;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One track of a playlist: its URI (a file name in the playlist's asset folder or an http(s) URL),
 * title, description, type and position in the playlist's original order. It travels in intents
 * and saved state as a Parcelable.
 */
public class AudioItem implements Parcelable {

	private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.LOCAL, -1);

	private final String uri;
	private final String title;
	private final String description;
	private final TrackType type;
	private final int position;
	/** The item itself knows nothing of the cache, so this is always the empty entry. */
	private final CacheItem cacheInfo = CacheItem.empty();

	public AudioItem(String uri, String title, String description, TrackType type, int position) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.type = type;
		this.position = position;
	}

	/** The shared "no item" instance; it matches no track of a playlist. */
	public static AudioItem empty() {
		return EMPTY;
	}

	/** Null-safe matches: two nulls are the same track. */
	public static boolean isSameTrack(AudioItem a, AudioItem b) {
		return (a == null) ? (b == null) : a.matches(b);
	}

	/** Same URI, title and type. */
	public boolean matches(AudioItem other) {
		return (other != null) && TextUtils.equals(uri, other.uri) && TextUtils.equals(title, other.title)
				&& (type == other.type);
	}

	/** The key of the track in the audio cache: its URI. */
	public String getId() {
		return uri;
	}

	public String getUri() {
		return uri;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * The track arrays and .m3u lists name no artist, album or year, so these are unknown (null);
	 * the track-info dialog reads them from the file's tags.
	 */
	public String getArtist() {
		return null;
	}

	public String getAlbum() {
		return null;
	}

	public String getYear() {
		return null;
	}

	public TrackType getType() {
		return type;
	}

	/** Index of the track in its playlist's original (sequential) order. */
	int getPosition() {
		return position;
	}

	/** A file in the playlist's asset folder. */
	public boolean isAsset() {
		return type == TrackType.LOCAL;
	}

	public boolean isRemote() {
		return type == TrackType.REMOTE;
	}

	/** Only remote files can be downloaded to the cache. */
	public boolean isDownloadable() {
		return type == TrackType.REMOTE;
	}

	/** Remote files and streams show their URL when shared. */
	public boolean showsUri() {
		return (type == TrackType.REMOTE) || (type == TrackType.STREAM);
	}

	public CacheItem getCacheInfo() {
		return cacheInfo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uri);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(type.name());
		dest.writeInt(position);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			return new AudioItem(in.readString(), in.readString(), in.readString(),
					TrackType.valueOf(in.readString()), in.readInt());
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
