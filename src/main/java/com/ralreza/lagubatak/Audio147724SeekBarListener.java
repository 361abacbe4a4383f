/*
 * Turns user drags of the Audio147724 seek bar into seeks on the audio service, in the same units
 * as the bar's progress, and keeps the elapsed-time label in step with the drag.
 */
package com.ralreza.lagubatak;

import android.widget.SeekBar;

final class Audio147724SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
	final Audio147724 activity;

	Audio147724SeekBarListener(Audio147724 activity) {
    	this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Only user drags act, so progress set by the updater never seeks. The time label still
		// follows the drag when another playlist plays.
		if (fromUser) {
			// Without a bound service a drag moves the bar but neither seeks nor updates the
			// label.
			if (activity.audioService != null) {
				// Only seek the player when this playlist is the one playing
				if (activity.isPlayingPlaylist()) {
					activity.audioService.seekTo(progress);
				}
				activity.setCurrentTimeText(TimeFormat.format(progress));
			}
		}
	}

	/**
	 * No action is needed when touch starts or stops, because seeking happens on each progress
	 * change during the drag.
	 */
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
