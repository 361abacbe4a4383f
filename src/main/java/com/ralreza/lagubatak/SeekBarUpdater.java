/*
 * Refreshes the bar and the label from the service position, then reposts activity.seekRunnable
 * after 1000 ms while playing.
 */
package com.ralreza.lagubatak;

/**
 * Moves Audio147725's seek bar and time label to the service's position, and posts itself again
 * a second later while the service plays.
 */
final class SeekBarUpdater implements Runnable
{
	final Audio147725 activity;

	SeekBarUpdater(Audio147725 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		// With no service or no seek bar it returns without posting again, so the loop ends.
		if (activity.audioService != null && activity.seekBar != null)
		{
			final int position = activity.audioService.getPosition();
			
			// -1 means the service knows no position.
			if (position != -1)
			{
				activity.seekBar.setProgress(position);
				activity.setCurrentTimeText(TimeFormat.format(position));
			}
			else
			{
				activity.seekBar.setProgress(0);
				// An unknown position shows as zero progress.
				activity.setCurrentTimeText("0:00");
			}
			
			if (activity.audioService.isPlaying())
			{
				// Once playback stops the loop ends, and it does not restart until something posts
				// it again.
				activity.seekBar.postDelayed(activity.seekRunnable, 1000);
			}
		}
	}
}
