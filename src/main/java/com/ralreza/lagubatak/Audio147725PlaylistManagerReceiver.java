/*
 * Handles Audio147725_PlaylistManager broadcasts. Load and expand results come from the manager's
 * static getCurrentPlaylist rather than the intent, take the activity's current repeat and shuffle
 * modes, and are synced and shown in the list. They are pushed to the audio service only when
 * listMatch held for the old playlist. A not-loaded result triggers expandPlaylist, whose
 * completion returns as PLAYLIST_EXPANDED, and an ERROR with status ERROR_EXPANDING hides the
 * refresh spinner. Only the load path saves the playlist, refreshes the seek bar and restarts the
 * fader.
 */
package com.ralreza.lagubatak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies the manager's results to the activity. Loaded and expanded playlists replace
 * activity.playlist.
 */
public class Audio147725PlaylistManagerReceiver extends BroadcastReceiver
{
	public Audio147725PlaylistManagerReceiver(Audio147725 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		final String action = intent.getAction();
		
		if ("com.ralreza.lagubatak.Audio147725.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Evaluated before activity.playlist is replaced. It is true when the service has no
			// playlist or was on the old one, and false without a service, so audioService is
			// non-null wherever it is used below.
			boolean listMatch = activity.audioService == null ? false : (activity.audioService.getPlaylist() == null ? true :
				activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// Both modes are read from the activity before activity.playlist changes.
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlaylistMode shuffleMode = activity.getShuffleMode();
			// A null result means nothing is replaced and no UI is updated.
			Playlist newPlaylist = Audio147725_PlaylistManager.getCurrentPlaylist();
			
			if (newPlaylist != null)
			{
				activity.playlist = newPlaylist;
				
				// The persisted modes are reapplied in case the loaded file carries different
				// ones.
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);
				
				activity.syncServicePlaylist(activity.playlist);
				
				activity.updateListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// Only loaded playlists are saved here; the expanded path does not save.
				activity.savePlaylist();
				
				if (listMatch)
				{
					// The service gets the new object first, then is asked to update from it.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
				
				// Runs whether or not the service was switched to the new list.
				activity.updateSeekBar();
				
				// When the service is paused on this list, the fader is restarted.
				if (activity.audioService != null && (activity.isPlayingCurrentPlaylist() && activity.audioService.getState() == PlayerState.Paused))
				{
					if (activity.fader != null)
					{
						activity.fader.start();
					}
				}
			}
		}
		else if ("com.ralreza.lagubatak.Audio147725.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// No saved copy could be used, so the playlist is rebuilt from resources.
			activity.expandPlaylist();
		}
		else if ("com.ralreza.lagubatak.Audio147725.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			// The same check as the load path, again taken before the swap. Example: bound with no
			// playlist gives true, bound on a different list gives false, and unbound gives false.
			boolean listMatch = activity.audioService == null ? false : (activity.audioService.getPlaylist() == null ? true :
				activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlaylistMode shuffleMode = activity.getShuffleMode();
			Playlist newPlaylist = Audio147725_PlaylistManager.getCurrentPlaylist();
			
			if (newPlaylist != null)
			{
				activity.playlist = newPlaylist;
				
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);
				
				activity.syncServicePlaylist(activity.playlist);
				
				activity.updateListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				
				if (listMatch)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
			}
			
			// The spinner is hidden even when no playlist came back.
			activity.hideRefreshProgress();
		}
		else if ("com.ralreza.lagubatak.Audio147725.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
		}
		else if ("com.ralreza.lagubatak.Audio147725.PlaylistManager.broadcast.ERROR".equals(action))
		{
			// A null status is skipped, since valueOf would throw on null.
			final String statusString = intent.getStringExtra("com.ralreza.lagubatak.PlaylistManager.extra.STATUS");
			
			if (statusString != null)
			{
				// An unknown status name makes valueOf throw. Only ERROR_EXPANDING is acted on.
				final PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				
				switch (status)
				{
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
						
					default:
						break;
				}
			}
		}
	}
	
	/**
	 * Set once in the constructor and dereferenced by every branch.
	 */
	final Audio147725 activity;
}
