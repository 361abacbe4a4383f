/*
 * Turns playlist manager broadcasts into activity updates. LOADED and EXPANDED both install the
 * manager's current playlist with the user's modes, align it, and refresh the list, cache and
 * indicators. Both also hand the playlist to the audio service when the service was following the
 * old one. LOADED also saves the playlist and restarts the progress timer for a paused track.
 * NOT_LOADED starts an expansion, so a failed load is followed by an EXPAND. An ERROR with
 * ERROR_EXPANDING status hides the spinner that EXPANDED would otherwise hide.
 */
package com.ralreza.lagubatak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlists from Audio147541_PlaylistManager. The playlist comes from the manager's static
 * getter, not from the intent.
 */
public class Audio147541PlaylistManagerReceiver extends BroadcastReceiver
{
	/**
	 * Held directly; the handlers assign activity.playlist and call its list, cache and indicator
	 * methods.
	 */
	final Audio147541 activity;
	public Audio147541PlaylistManagerReceiver(Audio147541 activity)
	{
		super();
        this.activity = activity;
	}


	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// A null action matches no branch and is ignored.
		if ("com.ralreza.lagubatak.Audio147541.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Read before activity.playlist is replaced. The service counts as following this
			// activity when it has no playlist or matches the old one.
			boolean wasServicePlaylist = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// Modes come from preferences, so the loaded playlist keeps the user's shuffle and
			// repeat settings.
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist loadedPlaylist = Audio147541_PlaylistManager.getCurrentPlaylist();
			// A null from getCurrentPlaylist leaves the old playlist and the whole UI untouched in
			// this branch.
			if (loadedPlaylist != null)
			{
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// The modes are applied before alignPlaylist and the list refresh, so both work on
				// the user's settings.
				activity.alignPlaylist(activity.playlist);

				activity.refreshList(activity.getListView());
				activity.startCacheRefresh();
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				// The loaded playlist is written back at once.
				activity.savePlaylist();

				// audioService is non-null here, because wasServicePlaylist is only true when it
				// was. A service playing some other playlist keeps that playlist.
				if (wasServicePlaylist)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}

              // Update playback UI just after refresh
				activity.updatePlaybackUi();
                // After the refresh, a paused track restarts progressTimer, matching the Paused
                // case in Audio147541AudioServiceReceiver.
                if ((activity.audioService != null) && activity.isPlayingPlaylist())
                {
                    PlayerState state = activity.audioService.getState();
                    if (state == PlayerState.Paused)
                    {
                        if (activity.progressTimer != null)
                        {
                            activity.progressTimer.start();
                        }

                    }

                }
			}
		}
		else if ("com.ralreza.lagubatak.Audio147541.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// A missing or expired saved copy leads to a fresh expansion.
			activity.expandPlaylist();
		}
		else if ("com.ralreza.lagubatak.Audio147541.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			// Same steps as the LOADED branch, except that the expanded playlist is not saved here
			// and the timer is not restarted.
			boolean wasServicePlaylist = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist expandedPlaylist = Audio147541_PlaylistManager.getCurrentPlaylist();
			if (expandedPlaylist != null)
			{
				activity.playlist = expandedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.alignPlaylist(activity.playlist);

				activity.refreshList(activity.getListView());
				activity.startCacheRefresh();
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				if (wasServicePlaylist)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
			}
			// The spinner is hidden even when the manager returned no playlist.
			activity.hideProgressSpinner();
		}
		else if (!"com.ralreza.lagubatak.Audio147541.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.ralreza.lagubatak.Audio147541.PlaylistManager.broadcast.ERROR".equals(action))
		{
			// Only ERROR reaches this branch; PLAYLIST_SAVED fails the first test.
			String statusText = intent.getStringExtra("com.ralreza.lagubatak.PlaylistManager.extra.STATUS");
			// An ERROR without a STATUS extra is ignored, though the manager's broadcastError
			// always sets it.
			if (statusText != null)
			{
				// A status name that is not a PlaylistStatus constant makes valueOf throw.
				PlaylistStatus status = PlaylistStatus.valueOf(statusText);
				// Other statuses, such as CANCELLED_EXPANDING or ERROR_SAVING, leave the spinner
				// as it is.
				switch (status)
				{
					case ERROR_EXPANDING:
						activity.hideProgressSpinner();
						break;
					default:
						break;
				}
			}
		}
	}
}
