/*
 * Links the player activity to the audio service. On connect it stores the service, refreshes the
 * seek UI and reconciles playlists. An empty service adopts the activity's playlist. A service
 * already holding the same playlist hands its instance to the activity and the adapter, so all
 * three share one object. A different nonempty playlist in the service is left alone. The activity
 * is notified through onPlaybackServiceReady, and a disconnect only clears the connected flag.
 */
package com.ralreza.lagubatak;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection
{
	final Audio147724 activity;

	PlaybackServiceConnection(Audio147724 activity) {
    	this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// The cast assumes the binder is this app's ServiceBinder, which holds only for a bind
		// within the same process.
		activity.audioService = (AudioService)((ServiceBinder)service).getService();
		activity.serviceConnected = true;
		activity.refreshSeekBar();
		activity.refreshSeekState();
		if (activity.audioService.getState() == PlayerState.Paused) {
			activity.resumeProgressUpdates();
		}
		if (activity.playlist != null && activity.audioService != null) {
			final Playlist temp = activity.audioService.getPlaylist();
	        // Null and size 0 are both treated as empty. In either case the service gets the saved
	        // playlist and the cursor position.
	        if (temp == null || temp.size() == 0) {
				// Service empty, so set up the saved playlist
				activity.audioService.setPlaylist(activity.playlist);
	        	activity.audioService.updatePlaylist();
	        	activity.audioService.setStartPosition(activity.getPlaylistCursorPosition());
	        } else {
        		// If the service holds a different playlist, neither side is changed.
        		if (activity.playlist.isSamePlaylist(temp)) {
    	        	// Playlist exists in the service
    	        	activity.playlist = temp;
    	        	activity.audioService.updatePlaylist();
    	        	activity.audioService.setStartPosition(activity.getPlaylistCursorPosition());
    	        	// Update the playlist that the list is pointing at
                	PlaylistAdapter adapter = ((PlaylistAdapter)activity.getListAdapter());
                    if (adapter != null) {
                    	adapter.setPlaylist(temp);
                    }
        		}
	        }
			// When mNeedsPlaylistSync is set, the list adapter and view are rebuilt after the
			// playlists are reconciled.
			if (activity.mNeedsPlaylistSync) {
				activity.updateListAdapter(activity.getListView());
				activity.refreshPlaylistView();
			}
		}
		activity.onPlaybackServiceReady();
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// The audioService reference is left as it is. Only serviceConnected is reset.
		activity.serviceConnected = false;
	}
}
