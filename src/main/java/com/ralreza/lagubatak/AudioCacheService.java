package com.ralreza.lagubatak;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Service that fronts the audio cache. Every AudioCacheStore call is passed to `cache`. Loading
 * and saving the cache file, downloads and deletes go to separate services, and their results come
 * back as broadcasts through the three receivers.
 */
public class AudioCacheService extends Service implements AudioCacheStore {
    
    private FileDownloaderReceiver 		downloaderReceiver;
    private AudioCacheSaverReceiver		saverReceiver;
    private AudioCacheLoaderReceiver	loaderReceiver;
    
    @SuppressWarnings("unused")
	private final Handler handler = new Handler();
    CacheListener listener;
    
    // cache persistence
    String cacheFileName = "";
    /**
     * The loading and saving flags and file names mark the one load and one save in flight. The
     * receivers act only on completion broadcasts whose FILENAME matches, and ignore the rest.
     */
    boolean loading;
    String loadingFileName;
    boolean saving;
    String savingFileName;
    
    String pendingFileName = ""; // used to request a different cache while current one is being saved
    
	/**
	 * The loader receiver replaces this with the map it receives, and onDestroy sets it to null.
	 * That is why every delegate below checks for null.
	 */
	AudioCacheStore	cache = new AudioCacheMap ();


	@Override
	public final CacheItem getItem (String fileName) {
		// While cache is null, the delegates return neutral values ("", false, NONE, an empty
		// item) and the setters do nothing.
		return (cache != null) ? cache.getItem(fileName) : CacheItem.empty();
	}

	@Override
	public final String getCacheDirPath () {
		return (cache != null) ? cache.getCacheDirPath() : "";
	}

	@Override
	public final void setListener (CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public final void setProgress (String fileName, int progress) {
		if (cache != null)
			cache.setProgress(fileName, progress);
	}

	@Override
	public final void setProgressStatus (String fileName, int progress,
			CacheState status) {
		if (cache != null)
			cache.setProgressStatus(fileName, progress, status);
	}

	@Override
	public final void setStatus (String fileName, CacheState status) {
		if (cache != null)
			cache.setStatus(fileName, status);
	}

	@Override
	public final void setFilePath (String fileName, String filePath) {
		if (cache != null)
			cache.setFilePath(fileName, filePath);
	}

	@Override
	public final void setCached (String fileName, boolean isCached) {
		if (cache != null)
			cache.setCached(fileName, isCached);
	}

	@Override
	public final boolean isCached (String fileName) {
		return (cache != null) ? cache.isCached(fileName) : false;
	}

	@Override
	public final CacheState getStatus (String fileName) {
		return (cache != null) ? cache.getStatus(fileName) : CacheState.NONE;
	}

	@Override
	public final String getFilePath (String fileName) {
		return (cache != null) ? cache.getFilePath(fileName) : "";
	}
	
	/* (non-Javadoc)
	 * @see com.ralreza.lagubatak.AudioCacheStore#getTempPath(java.lang.String)
	 */
	@Override
	public final String getTempPath(String fileName) {
		return (cache != null) ? cache.getTempPath(fileName) : "";
	}
	
	/* (non-Javadoc)
	 * @see com.ralreza.lagubatak.AudioCacheStore#createFilePath(java.lang.String)
	 */
	@Override
	public final String createFilePath(String fileName) {
		return (cache != null) ? cache.createFilePath(fileName) : "";
	}

	@Override
	public final boolean contains (String fileName) {
		return (cache != null) ? cache.contains(fileName) : false;
	}

	/**
	 * Sets the saved playback position of a track the cache holds.
	 */
	public final void setSavedPosition (String fileName, int position) {
		if (cache != null && cache.contains(fileName))
			cache.getItem(fileName).savedPosition = position;
	}

	/**
	 * Pins or releases a track the cache holds.
	 */
	public final void setPinned (String fileName, boolean pinned) {
		if (cache != null && cache.contains(fileName))
			cache.getItem(fileName).pinned = pinned;
	}

	// ------------------------------------------------------------------------------------
	
	/**
	 * Loads the cache from a file. The loader answers with a LOADED, CANCELLED or
	 * ERROR broadcast on completion.
	 * 
	 * @param fileName
	 */
	final void loadCache (String fileName) {
		if (fileName == null || fileName.length() == 0)
			return;
		
		// A repeat request for the file already loading is dropped. A different file starts a new
		// load and overwrites loadingFileName, so the earlier load's completion broadcast will no
		// longer match and is ignored.
		if (cache == null || fileName.equals(loadingFileName))
			return;

		final Intent intent = new Intent(this, AudioCacheLoader.class);
		intent.putExtra("com.ralreza.lagubatak.extra.FILENAME", fileName);
		
		// Set before startService so the loader's answer finds a matching loadingFileName.
		loading = true;
		loadingFileName = fileName;
		
		startService(intent);
		
		// remove from pending if it is
		if (fileName.equals(pendingFileName))
			pendingFileName = "";
	}
	
	/**
	 * Requests the given cache file. It is loaded directly when no cache file is held;
	 * otherwise the current cache is saved first and the requested one is loaded
	 * once saving has finished.
	 * 
	 * @param fileName		The cache file name
	 */
	public final void requestCache (String fileName) {
		if (fileName == null || fileName.length() == 0) 
			return;

		// cacheFileName is set only when a load completes, so until then a request loads directly
		// without saving anything.
		if (cacheFileName == null || cacheFileName.length() == 0) {
			loadCache (fileName);
		} else {
			// check if trying to load multiple times the same
			if (fileName.equals(cacheFileName)) {
				// reset pending
				pendingFileName = "";
			} else {
				// save the requested file to pending and issue a save cache
				// load cache will be issued by saved event handler
				pendingFileName = fileName;
				// If this save is already running, saveCache returns at once. The pending name is
				// still updated, so the running save's completion loads the latest request.
				saveCache(cacheFileName);
			}
		}
	}
	
	/**
	 * Cancels an ongoing download.
	 * @param fromUri
	 */
	public final void cancelDownload (String fromUri) {
		if (cache == null || fromUri == null || fromUri.length() <= 0) return;
		
		CacheState status = cache.getStatus(fromUri);
		
		// Only an active download can be cancelled. A QUEUED entry is left as is and nothing is
		// sent.
		if (status == CacheState.QUEUED) {
			// queued downloads are left in the queue
		} else if (status == CacheState.DOWNLOADING) {
			// issue cancel intent (the received one)
			final Intent cancel = new Intent("com.ralreza.lagubatak.FileDownloader.action.CANCEL", null,
					getApplicationContext(), FileDownloader.class);
			
			cancel.putExtra("com.ralreza.lagubatak.extra.FROM_URI", fromUri);
			startService(cancel);
		}
	}


	/**
	 * Downloads uri to the file path.
	 * @param fromUri		The uri to download the name from
	 * @param overwrite		If file is already in the cache, overwrite anyway
	 * @param autoPlay		Play when download finishes
	 * 
	 * @return				true if the file is already cached or its download was started
	 */
	public final boolean download (String fromUri, boolean overwrite, boolean autoPlay) {
		
		if (cache == null || fromUri == null || fromUri.length() <= 0)	return false;
		
		// A cached entry whose file is gone from disk falls through and is downloaded again.
		if (!overwrite && cache.isCached(fromUri)) {
			// check path exists
			final String filePath = cache.getFilePath(fromUri);
			if (new File(filePath).exists()) {
				cache.setStatus(fromUri, CacheState.READY);

				// issue already downloaded
				final Intent intent = new Intent ("com.ralreza.lagubatak.AudioCache.broadcast.ALREADY_IN_CACHE");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.ralreza.lagubatak.extra.FROM_URI", fromUri);
				intent.putExtra("com.ralreza.lagubatak.extra.TO_PATH", filePath);
				intent.putExtra("com.ralreza.lagubatak.extra.AUTOPLAY", autoPlay);
				sendBroadcast (intent);
				return true;
			}
		}

		// Without storage the method returns before the status is touched, so the entry keeps its
		// previous state.
		if (!Settings.isStorageAvailable()) return false;

		// update file status information
		cache.setStatus(fromUri, CacheState.QUEUED);
		
		// add the download to the downloads queue

		// ensure the directory exists
		File cacheDir = new File(cache.getCacheDirPath());
		// The result is ignored. mkdirs returns false when the directory already exists.
		cacheDir.mkdirs();
		
		final String toPath = cache.createFilePath(fromUri);
		cache.setFilePath(fromUri, toPath);
		
		final Intent intent = new Intent(this, FileDownloader.class);
		intent.putExtra("com.ralreza.lagubatak.extra.FROM_URI", fromUri);
		intent.putExtra("com.ralreza.lagubatak.extra.TO_PATH", cache.getFilePath(fromUri));
		intent.putExtra("com.ralreza.lagubatak.extra.ACCEPT_HEADER", "audio/*");
		intent.putExtra("com.ralreza.lagubatak.extra.AUTOPLAY", autoPlay);
		// The overwrite decision was already made above, so the downloader is never asked to
		// replace a file.
		intent.putExtra("com.ralreza.lagubatak.extra.OVERWRITE", false);	// our checks already covered overwrite
		ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
		// A response typed text/html is listed as unacceptable to the downloader.
		unacceptableMimeTypes.add("text/html");
		intent.putStringArrayListExtra("com.ralreza.lagubatak.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
		
		this.startService(intent);
		
		return true;
	}
	
	
	/**
	 * Deletes the cached version of a file.
	 * @param fileUri
	 */
	public final boolean deleteCachedFile (String fileUri) {
		if (cache == null || fileUri == null || fileUri.length() <= 0)
			return false;
		
		if (!Settings.isStorageAvailable() || !cache.isCached(fileUri)) return false;

		final String filePath = cache.getFilePath(fileUri);
		// An entry marked cached but with no path counts as deleted, with nothing to remove.
		if (filePath == null || filePath.length() <= 0)
			return true;

		// check file exists, delete and issue delete notification

		File file = new File(filePath);
		if (file.exists()) {
			// The file is deleted off the calling thread. DeleteCallback gets the uri and the path
			// to finish the job.
			new DeleteFileTask(new DeleteCallback(this, fileUri, filePath)).execute(filePath);
		} else {
			// The file is already gone, so the entry is only marked as not cached. It is set to
			// READY, not to an error state.
			cache.setCached(fileUri, false);
			cache.setStatus (fileUri, CacheState.READY);
		}

		return true;
	}
	
	
	// ------------------------------------------------------------------------------------
	// broadcasts
	
	/**
	 * Broadcasts the saving completed to enable the client to update the interface
	 */
	final void broadcastSaved (String cacheFileName) {
		final Intent intent = new Intent ("com.ralreza.lagubatak.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ralreza.lagubatak.extra.FILENAME", cacheFileName);
		sendBroadcast (intent);
	}

	/**
	 * Broadcasts the loading completed to enable the client to update the interface
	 */
	final void broadcastLoaded (String cacheFileName) {
		final Intent intent = new Intent ("com.ralreza.lagubatak.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ralreza.lagubatak.extra.FILENAME", cacheFileName);
		sendBroadcast (intent);
	}

	/**
	 * Broadcasts the cancellation of a load or save operation
	 */
	final void broadcastCancelled (String cacheFileName) {
		final Intent intent = new Intent ("com.ralreza.lagubatak.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ralreza.lagubatak.extra.FILENAME", cacheFileName);
		sendBroadcast (intent);
	}

	/**
	 * Sends ERROR with an empty FILE extra, for failures not tied to a known file.
	 */
	final void broadcastError () {
		this.broadcastError("");
	}

	/**
	 * Broadcasts an error
	 */
	final void broadcastError (String file) {
		final Intent intent = new Intent ("com.ralreza.lagubatak.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// we may not know the filename, in the case of a cache load, in which case
		// the file will be empty
		intent.putExtra("com.ralreza.lagubatak.extra.FILE", file);
		
		sendBroadcast (intent);
	}

	/**
	 * Same ERROR action as broadcastError, with an ERROR_MESSAGE extra added.
	 */
	final void broadcastErrorMessage (String fromUri, String errorMessage) {
		final Intent intent = new Intent ("com.ralreza.lagubatak.AudioCache.broadcast.ERROR");
		intent.addCategory (Intent.CATEGORY_DEFAULT);
		intent.putExtra ("com.ralreza.lagubatak.extra.ERROR_MESSAGE", errorMessage);
		intent.putExtra ("com.ralreza.lagubatak.extra.FILE", fromUri);
		sendBroadcast (intent);
	}

	/**
	 * Broadcasts that a file has been downloaded
	 */
	final void broadcastDownloaded (String fromUri, String toPath, boolean autoPlay) {
		final Intent intent = new Intent ();
		intent.setAction("com.ralreza.lagubatak.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ralreza.lagubatak.extra.FROM_URI", fromUri);
		intent.putExtra("com.ralreza.lagubatak.extra.TO_PATH", toPath);
		intent.putExtra("com.ralreza.lagubatak.extra.AUTOPLAY", autoPlay);
		sendBroadcast(intent);
	}
	
	/**
	 * Broadcasts that a song file has been deleted so that other listeners know about it
	 */
	final void broadcastDeleted (String fromUri, String toPath) {
		final Intent intent = new Intent();
		intent.setAction("com.ralreza.lagubatak.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ralreza.lagubatak.extra.FROM_URI", fromUri);
		intent.putExtra("com.ralreza.lagubatak.extra.TO_PATH", toPath);
		sendBroadcast(intent);
	}
	
	final void broadcastDownloading (String fromUri, String toPath) {
		final Intent intent = new Intent ();
		intent.setAction("com.ralreza.lagubatak.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ralreza.lagubatak.extra.FROM_URI", fromUri);
		intent.putExtra("com.ralreza.lagubatak.extra.TO_PATH", toPath);
		sendBroadcast(intent);
	}
	
	final void broadcastStatusChange (String fromUri, CacheState status) {
		final Intent intent = new Intent ("com.ralreza.lagubatak.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status travels as its enum name, so status must not be null.
		intent.putExtra("com.ralreza.lagubatak.extra.STATUS", status.name());
		intent.putExtra("com.ralreza.lagubatak.extra.FILE", fromUri);
		sendBroadcast (intent);
	}


	/**
	 * Saves the cache to a file internally. The saver answers with a SAVED, CANCELLED
	 * or ERROR broadcast on completion.
	 * 
	 * @param fileName			Name of the file to save the cache into
	 */
	private void saveCache (String fileName) {
		if (fileName == null || fileName.length() == 0) 
			return;
		
		// Saving the same file again while a save of it runs is dropped.
		if (cache == null || fileName.equals(savingFileName))
			return;
			
		final Intent intent = new Intent (this, AudioCacheSaver.class);

		// The cache is sent as a parcelable extra, so it must be an AudioCacheMap or this cast
		// throws.
		intent.putExtra("com.ralreza.lagubatak.extra.AUDIO_CACHE", (AudioCacheMap) cache);
		intent.putExtra("com.ralreza.lagubatak.extra.FILENAME", fileName);

		
		// Set before startService so the saver's answer matches savingFileName.
		saving = true;
		savingFileName = fileName;
		
		startService (intent);
	}


	private void registerAppReceiver (BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33, RECEIVER_NOT_EXPORTED limits these receivers to broadcasts from this app.
		// Older versions have no such flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver (receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver (receiver, filter);
		}
	}


	@Override
    public IBinder onBind(Intent intent) {
	    return new ServiceBinder<AudioCacheService> (this);
    }
	
	@Override
	public boolean onUnbind (final Intent intent) {
		// Returning true makes the system call onRebind, not onBind, when clients bind again.
		return true;
	}

	
    @Override
    public void onCreate() {
        AudioCacheMap.context = getApplicationContext();
        // The EMPTY instance is shared and must not be written to, so a fresh map replaces it.
        if (cache == null || cache == AudioCacheMap.EMPTY) {
        	cache = new AudioCacheMap();
        }
        
        // This listener holds the service. onDestroy clears it to release that reference.
        cache.setListener(new ServiceCacheListener (this));
        
        // downloader
        if (downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ralreza.lagubatak.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.ralreza.lagubatak.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.ralreza.lagubatak.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.ralreza.lagubatak.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver (this);
			
			if (downloaderReceiver != null)	registerAppReceiver (downloaderReceiver, filter);
		}

        // saver
        if (saverReceiver == null) {
			IntentFilter filter = new IntentFilter ("com.ralreza.lagubatak.AudioCacheSaver.broadcast.SAVED");
			filter.addAction ("com.ralreza.lagubatak.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction ("com.ralreza.lagubatak.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheSaverReceiver (this);
			
			if (saverReceiver != null) {
				registerAppReceiver (saverReceiver, filter);
				
				// The flags are reset only when the receiver is newly registered, so a repeated
				// onCreate keeps an operation that is in flight.
				saving = false;
				savingFileName = "";
			}
		}
        
        // loader
        if (loaderReceiver == null) {
			IntentFilter filter = new IntentFilter ("com.ralreza.lagubatak.AudioCacheLoader.broadcast.LOADED");
			filter.addAction ("com.ralreza.lagubatak.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction ("com.ralreza.lagubatak.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheLoaderReceiver (this);
			
			if (loaderReceiver != null) {
				registerAppReceiver (loaderReceiver, filter);
				
				loading = false;
				loadingFileName = "";
			}
		}

    }
	
    @Override
    public void onDestroy() {
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		
		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			
			saving = false;
			savingFileName = "";
		}
		
    	if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			
			loading = false;
			loadingFileName = "";
		}

    	
    	// save cache, though nothing will be done if file name is empty
		saveCache (cacheFileName);

		/*** ESSENTIAL CLEAN TO AVOID LEAKS **/ 
		if (cache != null) {
			// Clearing the listener drops the map's reference to this service.
			cache.setListener((CacheListener) null);
		}
		
		cache = null;
		
	}

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		
    	if (action.equals("com.ralreza.lagubatak.AudioCache.action.START")) {
    		
    	} else if (action.equals("com.ralreza.lagubatak.AudioCache.action.SAVE_CACHE")) {
    		String fileName = intent.getStringExtra("com.ralreza.lagubatak.extra.FILENAME");
    		// With no FILENAME extra, both save and load fall back to the same default cache file.
    		saveCache(fileName != null && fileName.length() != 0 ? 
    				fileName : "com.ralreza.lagubatak_cache.dat");
    	} else if (action.equals("com.ralreza.lagubatak.AudioCache.action.LOAD_CACHE")) {
    		String fileName = intent.getStringExtra("com.ralreza.lagubatak.extra.FILENAME");
    		loadCache(fileName != null && fileName.length() != 0 ? 
    				fileName : "com.ralreza.lagubatak_cache.dat");
    	} else if (action.equals("com.ralreza.lagubatak.AudioCache.action.SET_ITEM")) {
    		
    	} else if (action.equals("com.ralreza.lagubatak.AudioCache.action.DOWNLOAD")) {
    		String fromUri = intent.getStringExtra("com.ralreza.lagubatak.extra.FROM_URI");
    		boolean overwrite = intent.getBooleanExtra("com.ralreza.lagubatak.extra.OVERWRITE", false);
    		boolean autoPlay = intent.getBooleanExtra("com.ralreza.lagubatak.extra.AUTOPLAY", false);
    		download(fromUri, overwrite, autoPlay);
    	} else if (action.equals("com.ralreza.lagubatak.AudioCache.action.DELETE")) {
    		String fromUri = intent.getStringExtra("com.ralreza.lagubatak.extra.FROM_URI");
    		deleteCachedFile (fromUri);
    	}

		// The system does not restart the service after killing it unless start intents are still
		// pending.
		return Service.START_NOT_STICKY;
    }
	
}
