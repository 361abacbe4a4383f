package com.ralreza.lagubatak;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The audio cache index: a CacheItem per track URI. Cached files go to a folder of the app's
 * external files. Travels as a Parcelable to and from the saver and loader services.
 */
public final class AudioCacheMap implements AudioCacheStore, Parcelable {

	/** Shared empty map; never written to. */
	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	/** The application context, set by AudioCacheService, that locates the cache folder. */
	static Context context;

	final ConcurrentHashMap<String, CacheItem> entries;
	private CacheListener listener;

	public AudioCacheMap () {
		this(new ConcurrentHashMap<String, CacheItem>());
	}

	AudioCacheMap (ConcurrentHashMap<String, CacheItem> entries) {
		this.entries = entries;
	}

	/** The entry for a URI, created when missing. */
	private CacheItem entry (String fileName) {
		CacheItem item = entries.get(fileName);
		if (item == null) {
			item = new CacheItem();
			CacheItem old = entries.putIfAbsent(fileName, item);
			if (old != null) item = old;
		}
		return item;
	}

	private void statusChanged (String fileName, CacheState status) {
		CacheListener l = listener;
		if (l != null) l.onStatusChanged(fileName, status);
	}

	@Override
	public CacheItem getItem (String fileName) {
		CacheItem item = entries.get(fileName);
		return (item != null) ? item : CacheItem.empty();
	}

	@Override
	public String getCacheDirPath () {
		if (!Settings.isStorageAvailable()) return "";
		return new File(context.getExternalFilesDir(null), "audio_cache").getPath();
	}

	@Override
	public void setListener (CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public void setProgress (String fileName, int progress) {
		entry(fileName).progress = progress;
	}

	@Override
	public void setProgressStatus (String fileName, int progress, CacheState status) {
		CacheItem item = entry(fileName);
		item.progress = progress;
		item.state = status;
		statusChanged(fileName, status);
	}

	@Override
	public void setStatus (String fileName, CacheState status) {
		entry(fileName).state = status;
		statusChanged(fileName, status);
	}

	@Override
	public void setFilePath (String fileName, String filePath) {
		entry(fileName).filePath = filePath;
	}

	@Override
	public void setCached (String fileName, boolean isCached) {
		entry(fileName).cached = isCached;
	}

	@Override
	public boolean isCached (String fileName) {
		return getItem(fileName).cached;
	}

	@Override
	public CacheState getStatus (String fileName) {
		return getItem(fileName).state;
	}

	@Override
	public String getFilePath (String fileName) {
		return getItem(fileName).filePath;
	}

	/** Where FileDownloader writes the download of a URI before renaming it to createFilePath. */
	@Override
	public String getTempPath (String fileName) {
		return createFilePath(fileName) + ".tmp";
	}

	/** The file in the cache folder for a URI: named by a hash of the URI, with its extension. */
	@Override
	public String createFilePath (String fileName) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(fileName);
		String name = UUID.nameUUIDFromBytes(fileName.getBytes()).toString();
		return new File(getCacheDirPath(), extension.length() > 0 ? name + "." + extension : name).getPath();
	}

	@Override
	public boolean contains (String fileName) {
		return entries.containsKey(fileName);
	}

	@Override
	public int describeContents () {
		return 0;
	}

	@Override
	public void writeToParcel (Parcel dest, int flags) {
		dest.writeSerializable(entries);
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@SuppressWarnings("unchecked")
		@Override
		public AudioCacheMap createFromParcel (Parcel in) {
			return new AudioCacheMap((ConcurrentHashMap<String, CacheItem>) in.readSerializable());
		}

		@Override
		public AudioCacheMap[] newArray (int size) {
			return new AudioCacheMap[size];
		}
	};
}
