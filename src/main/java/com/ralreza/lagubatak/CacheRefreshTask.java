/*
 * Runs in the background to walk the activity's playlist and bring each cache entry in line with
 * the settings and the playback service. It unpins entries, queues downloads again and sets status
 * flags. doInBackground reads the activity's playlist, cacheService and audioService fields and
 * returns whether any entry changed. onPostExecute then redraws the list adapter on the UI thread.
 * When there is no audio service, only the unpin step runs.
 */
package com.ralreza.lagubatak;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask
{
	/**
	 * Must be assigned before execute(), because doInBackground dereferences it without a null
	 * check.
	 */
	Audio147541 activity;

	@Override
    protected final Object doInBackground(Object... params)
    {
    	boolean cacheChanged = false;
    	// If the playlist or cacheService is null, nothing is walked and false is returned, so the
    	// list is not redrawn.
    	if (activity.playlist != null && activity.cacheService != null) {
    		final boolean keepCached = CacheSettings.isKeepCachedEnabled();
    		final boolean removeFromPlaylist = CacheSettings.isRemoveFromPlaylistEnabled();
    		if (activity.audioService != null) {
    			final boolean isActivePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
    			// An item counts as current only when the service plays this same playlist.
    			// Otherwise an empty item is used, so no entry matches.
    			AudioItem currentItem = isActivePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
        		final int n = activity.playlist.size();
        		// The cancel flag is checked on each pass, so a cancel stops the walk between
        		// items.
        		for (int i = 0; i < n && !isCancelled(); ++i) {
        			AudioItem audioItem = activity.playlist.getItem(i);
        			if (audioItem != null) {
	        			final String audioId = audioItem.getId();
	        			boolean isCurrentItem = audioItem.matches(currentItem);
	        			if (activity.cacheService.contains(audioId)) {
		        			CacheItem cacheItem = activity.cacheService.getItem(audioId);
		        			if (cacheItem.isPinned()) {
		        				// A pinned entry stays pinned only when keep-cached is on and its
		        				// id is still in a playlist. With keep-cached off, every pinned
		        				// entry met is unpinned.
		        				if (!keepCached || !Audio147541.isInPlaylist(activity, audioId)) {
			        				activity.cacheService.setPinned(audioId, false);
			        				cacheChanged = true;
		        				}
		        			}
		        			CacheState state = cacheItem.getState();
		        			// When remove-from-playlist is on, a queued remote item with
		        			// incomplete cache info is downloaded again. This branch does not set
		        			// cacheChanged.
		        			if (removeFromPlaylist && state == CacheState.QUEUED) {
			        	        if (audioItem.isRemote()) {
			        	            if (!audioItem.getCacheInfo().isComplete()) {
				        	            activity.cacheService.download(audioItem.getId(), false, false);
			        	            }
			        	        }
			        		} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isActivePlaylist || !isCurrentItem)) {
		        				// Reached for an entry marked PLAYING or STREAMING that is not the
		        				// current item of the active playlist, so its status becomes
		        				// STOPPED.
		        				activity.cacheService.setStatus(audioId, CacheState.STOPPED);
		        				cacheChanged = true;
		        			}
	        			}
	        			// The current item's status follows the service: streaming gives
	        			// STREAMING, other playback gives PLAYING, and paused gives PAUSED. Any
	        			// other state leaves the status unchanged.
	        			if (isActivePlaylist && isCurrentItem) {
	        				if (activity.audioService.isPlaying()) {
	        					if (activity.audioService.isStreaming()) {
	        						activity.cacheService.setStatus(audioId, CacheState.STREAMING);
	        						cacheChanged = true;
	        					} else {
	        						activity.cacheService.setStatus(audioId, CacheState.PLAYING);
	        						cacheChanged = true;
	        					}
	        				} else if (activity.audioService.isPaused()) {
	        					activity.cacheService.setStatus(audioId, CacheState.PAUSED);
	        					cacheChanged = true;
	        				}
	        			}
        			}
        		}
    		} else {
	    		// No playback service: only release cached items
        		final int n = activity.playlist.size();
        		for (int i = 0; i < n && !isCancelled(); ++i) {
        			AudioItem audioItem = activity.playlist.getItem(i);
        			if (audioItem != null) {
	        			final String audioId = audioItem.getId();
	        			if (activity.cacheService.contains(audioId)) {
		        			CacheItem cacheItem = activity.cacheService.getItem(audioId);
		        			if (cacheItem.isPinned()) {
		        				if (!keepCached || !Audio147541.isInPlaylist(activity, audioId)) {
			        				activity.cacheService.setPinned(audioId, false);
			        				cacheChanged = true;
		        				}
		        			}
	        			}
        			}
        		}
    		}
    	}
    	return new Boolean(cacheChanged);
    }

	/**
	 * After cancel(), the framework calls this instead of onPostExecute, so the adapter is never
	 * refreshed.
	 */
	@Override
    protected final void onCancelled()
    {
		// Do not need to refresh the views if the thread was cancelled
    }

	@Override
    protected final void onPostExecute(Object result)
    {
		Boolean cacheChanged = (Boolean)result;
		// Cancellation is checked again because it can arrive after doInBackground has returned.
		if (!isCancelled() && cacheChanged) {
	        BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
	        if (adapter != null) {
	        	adapter.notifyDataSetChanged();
	        }
        }
    }
}
