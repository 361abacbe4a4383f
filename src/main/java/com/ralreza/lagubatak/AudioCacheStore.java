package com.ralreza.lagubatak;

/**
 * The audio cache index: one CacheItem per track URI, and where the cached files go.
 * Implemented by AudioCacheMap and by AudioCacheService, which passes every call on to its map.
 */
public interface AudioCacheStore {

	CacheItem getItem (String fileName);

	String getCacheDirPath ();

	void setListener (CacheListener listener);

	void setProgress (String fileName, int progress);

	void setProgressStatus (String fileName, int progress, CacheState status);

	void setStatus (String fileName, CacheState status);

	void setFilePath (String fileName, String filePath);

	void setCached (String fileName, boolean isCached);

	boolean isCached (String fileName);

	CacheState getStatus (String fileName);

	String getFilePath (String fileName);

	String getTempPath (String fileName);

	String createFilePath (String fileName);

	boolean contains (String fileName);
}
