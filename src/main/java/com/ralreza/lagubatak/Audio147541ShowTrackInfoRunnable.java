/*
 * Holds a track and the StreamData fetched for it. setTrackInfo stores that data before
 * prepareTrackInfoDialog runs, so the prepared dialog shows the new track. Only after the dialog
 * has been requested does it ask for the track to be cached, by the track's id.
 */
package com.ralreza.lagubatak;

/**
 * Posted when a track's info has arrived: it swaps dialog 3 for dialog 2 and refreshes the cached
 * state.
 */
final class Audio147541ShowTrackInfoRunnable implements Runnable {

    final Audio147541 activity;

    final AudioItem track;

    final StreamData result;

    Audio147541ShowTrackInfoRunnable(Audio147541 activity, AudioItem track, StreamData result) {
        this.activity = activity;
        this.track = track;
        this.result = result;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.setTrackInfo(this.track, this.result);
        Audio147541.prepareTrackInfoDialog(this.activity);
        // Set before showDialog(2), which may build the dialog immediately and read this flag.
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        this.activity.requestTrackCache(this.track.getId());
    }
    
}
