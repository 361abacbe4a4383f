/*
 * Polls the audio service for the playback position and writes it to the seek bar and elapsed-time
 * label. While playing, it reposts activity.seekUpdater after one second, so one post starts a
 * loop that ends once playback stops.
 */
package com.ralreza.lagubatak;

final class Audio147724ProgressUpdateRunnable implements Runnable
{
	final Audio147724 activity;

	Audio147724ProgressUpdateRunnable(Audio147724 activity) {
    	this.activity = activity;
	}

	@Override
	public final void run()
	{
		// With no bound service nothing updates and nothing is rescheduled.
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				int time = activity.audioService.getPosition();
				// -1 means the position is unknown: the bar is still set to it and the label shows
				// 0:00.
				if (time != -1) {
					activity.seekBar.setProgress(time);
					activity.setCurrentTimeText(TimeFormat.format(time));
				} else {
					// Position unknown
					activity.seekBar.setProgress(time);
					activity.setCurrentTimeText("0:00");
				}
				// Repeat every second while the player is playing
				if (activity.audioService.isPlaying()) {
					activity.seekBar.postDelayed(activity.seekUpdater, 1000L);
				}
			} else {
				// Without a seek bar, the seek state is refreshed instead.
				activity.refreshSeekState();
			}
		}
	}
}
