/*
 * Fills Audio147725's track info from the item and the stream status through setTrackInfo, then
 * shows the track info dialog in place of the progress dialog and marks it as showing.
 */
package com.ralreza.lagubatak;

/**
 * Posted when a live stream's status has arrived (or is known to be unavailable): swaps
 * Audio147725's progress dialog for the track info dialog filled from the item and the status.
 */
final class ShowTrackInfoRunnable implements Runnable
{
	final Audio147725 activity;
	final AudioItem item;
	final StreamData data;

	ShowTrackInfoRunnable(Audio147725 activity, AudioItem item, StreamData data)
	{
		this.activity = activity;
		this.item = item;
		this.data = data;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		activity.setTrackInfo(item, data);
		activity.prepareTrackInfoDialog();
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
