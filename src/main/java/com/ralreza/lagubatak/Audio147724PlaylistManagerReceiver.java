/*
 * Reacts to Audio147724_PlaylistManager broadcasts. A loaded or expanded playlist is taken from
 * the manager's static getCurrentPlaylist, given the activity's current repeat and shuffle modes,
 * and shown in the list. It is pushed into the audio service when the service was on the old list
 * or had none. A not-loaded result starts an expansion, whose result comes back as
 * PLAYLIST_EXPANDED. Loading differs from expanding in that it also saves the playlist, refreshes
 * the seek bar and may restart the pause indicator.
 */
package com.ralreza.lagubatak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Adopts playlists from Audio147724_PlaylistManager and reapplies the stored repeat and playlist
 * modes to them. localPlaylistActive is computed against the old playlist before it is replaced.
 * It is false whenever audioService is null, so the later audioService calls only run with a bound
 * service.
 */
public class Audio147724PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio147724 activity;
	
	public Audio147724PlaylistManagerReceiver(final Audio147724 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		final Playlist newPlaylist;
		// Starts true and only the service check can clear it; a bound service with no playlist
		// yet keeps it true, so the new list is installed there.
		Boolean localPlaylistActive = true;
		if ("com.ralreza.lagubatak.Audio147724.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// The service must be bound and not playing another playlist
			if ((activity.audioService == null) || ((activity.audioService.getPlaylist() != null)
					&& !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
				localPlaylistActive = false;
			}
			// Read before activity.playlist is replaced, then applied to the new playlist object
			// below.
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlaylistMode playlistMode = activity.getPlaylistMode();
			// The broadcast carries no playlist; the manager holds it. A null result leaves the
			// old playlist and the UI untouched.
			newPlaylist = Audio147724_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// A loaded playlist is saved again after syncing.
				activity.savePlaylist();
				if (localPlaylistActive) {
					// The service is given the new object first, then told to update from it.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
				// Runs even when the service is on another playlist.
				activity.refreshSeekBar();
				if (activity.audioService != null) {
					// Checked after the swap, so it reflects whether the service now holds the new
					// playlist.
					if (activity.isPlayingPlaylist()) {
						// A paused service gets the same blink indicator start as the Paused
						// branch of the service receiver.
						if (activity.audioService.getState() == PlayerState.Paused) {
							if (activity.progressIndicator != null) {
								activity.progressIndicator.start();
							}
						}
					}
				}
			}
		} else if ("com.ralreza.lagubatak.Audio147724.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no usable saved playlist, the playlist is rebuilt by expansion.
			activity.expandPlaylist();
		} else if ("com.ralreza.lagubatak.Audio147724.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// The service must be bound and not playing another playlist
			if ((activity.audioService == null) || ((activity.audioService.getPlaylist() != null)
					&& !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
				localPlaylistActive = false;
			}
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlaylistMode playlistMode = activity.getPlaylistMode();
			newPlaylist = Audio147724_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				if (localPlaylistActive) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
			}
			// The spinner is hidden even when the manager returned no playlist.
			activity.hideRefreshProgress();
		} else if ("com.ralreza.lagubatak.Audio147724.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Do nothing
		} else if ("com.ralreza.lagubatak.Audio147724.PlaylistManager.broadcast.ERROR".equals(action)) {
			// The extra key carries a PlaylistManager prefix without the Audio147724 segment,
			// unlike the action names.
			String statusString = intent.getStringExtra("com.ralreza.lagubatak.PlaylistManager.extra.STATUS");
			// A missing STATUS extra is skipped rather than passed to valueOf, which throws on
			// null.
			if (statusString != null) {
				// The STATUS extra must be a PlaylistStatus name. Only ERROR_EXPANDING hides the
				// spinner.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
