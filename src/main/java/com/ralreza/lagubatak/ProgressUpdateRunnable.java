/*
 * Copies the service's playback position into the seek bar and time label. While playback
 * continues, it reposts activity.progressUpdater every 1000 ms, and the cycle ends once playback
 * stops.
 */
package com.ralreza.lagubatak;

final class ProgressUpdateRunnable implements Runnable {

    final Audio147541 activity;

    ProgressUpdateRunnable(Audio147541 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int elapsed = this.activity.audioService
                        .getPosition();
                // A position of -1 still goes to the seek bar, but the label shows 0:00.
                if (elapsed != -1) {
                    this.activity.seekBar
                            .setProgress(elapsed);
                    this.activity.setCurrentTime(TimeFormat
                            .format(elapsed));
                } else {
                    this.activity.seekBar.setProgress(elapsed);
                    this.activity.setCurrentTime("0:00");
                }
                if (this.activity.audioService
                        .isPlaying()) {
                    this.activity.seekBar.postDelayed(
                            this.activity.progressUpdater,
                            1000L);
                }
            } else {
                // Without a seek bar, refreshSeekState is called instead and nothing is reposted.
                this.activity.refreshSeekState();
            }
        }
    }
    
}
