/*
 * Turns user drags into seeks on the bound service, but only while that service plays this
 * screen's playlist; the label follows the drag either way.
 */
package com.ralreza.lagubatak;

import android.widget.SeekBar;

/**
 * Audio147725's seek bar listener: a drag by the user seeks the service while it plays this
 * screen's playlist, and the time label follows the drag. Progress set in code never seeks.
 */
final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener
{
	final Audio147725 activity;

	SeekBarChangeListener(Audio147725 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// No service means no seek and no label update, even for a user drag.
		if (fromUser && activity.audioService != null)
		{
			// While another playlist plays, the drag only moves the label and the bar.
			if (activity.isPlayingCurrentPlaylist())
			{
				activity.audioService.seekTo(progress);
			}
			
			activity.setCurrentTimeText(TimeFormat.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
