/*
 * Ties the activity to the playback service once they are connected. It first stores the service
 * and sets serviceBound, then refreshes the playback UI and seek state. It restarts progress
 * updates if playback is paused. It then syncs playlists: an empty service takes the activity's
 * playlist, and a matching service playlist replaces the activity's copy and the list adapter's.
 * onPlaybackServiceReady is called last.
 */
package com.ralreza.lagubatak;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {

    final Audio147541 activity;

    AudioServiceConnection(Audio147541 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className,
            IBinder b) {
        // The binder must be a ServiceBinder. Any other IBinder makes this cast throw.
        ServiceBinder binder = (ServiceBinder) b;
        this.activity.audioService = (AudioService) binder
                .getService();
        // The service and the flag are set before the UI refresh calls that follow.
        this.activity.serviceBound = true;
        this.activity.updatePlaybackUi();
        this.activity.refreshSeekState();
        PlayerState serviceState = this.activity.audioService.getState();
        PlayerState pausedState = PlayerState.Paused;
        if (serviceState == pausedState) {
            this.activity.resumeProgressUpdates();
        }
        if (this.activity.playlist != null) {
            if (this.activity.audioService != null) {
                Playlist servicePlaylist = this.activity.audioService.getPlaylist();
                // If the service playlist is null or has zero entries, the service adopts the
                // activity's playlist. Its start position comes from the activity's cursor.
                if ((servicePlaylist == null)
                        || (servicePlaylist.size() == 0)) {
                    this.activity.audioService
                            .setPlaylist(this.activity.playlist);
                    this.activity.audioService.updatePlaylist();
                    this.activity.audioService
                            .setStartPosition(this.activity
                                    .getPlaylistCursorPosition());
                } else {
                    // When both describe the same playlist, the activity switches to the service's
                    // instance so both hold one object. A different playlist leaves both sides as
                    // they were.
                    if (this.activity.playlist
                            .isSamePlaylist(servicePlaylist)) {
                        this.activity.playlist = servicePlaylist;
                        this.activity.audioService
                                .updatePlaylist();
                        this.activity.audioService
                                .setStartPosition(this.activity
                                        .getPlaylistCursorPosition());
                        PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.activity
                                .getListAdapter();
                        if (playlistAdapter != null) {
                            playlistAdapter
                                    .setPlaylist(servicePlaylist);
                        }
                    }
                }
                if (this.activity.needsRefresh) {
                    this.activity.refreshList(this.activity.getListView());
                    this.activity
                            .refreshPlaylistView();
                }
            }
        }
        this.activity.onPlaybackServiceReady();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared. audioService keeps its last reference.
        this.activity.serviceBound = false;
    }
    
}
