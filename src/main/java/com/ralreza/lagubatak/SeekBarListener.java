/*
 * Handles user drags of the seek bar. The label shows the dragged time, and the service seeks only
 * while a playlist is playing.
 */
package com.ralreza.lagubatak;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final Audio147541 activity;

    SeekBarListener(Audio147541 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar,
            int progress, boolean fromTouch) {
        // Progress set from code, as ProgressUpdateRunnable does, has fromTouch false and so never
        // triggers seekTo.
        if (fromTouch) {
            if (this.activity.audioService != null) {
                int uTime = progress;
                if (this.activity.isPlayingPlaylist()) {
                    this.activity.audioService
                            .seekTo(uTime);
                }
                String formattedTime = TimeFormat.format(uTime);
                this.activity.setCurrentTime(formattedTime);
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
    
}
