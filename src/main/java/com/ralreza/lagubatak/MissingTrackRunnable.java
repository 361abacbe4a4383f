/*
 * Runs on the activity's thread: removes dialog 3 and shows a long toast saying the track info
 * could not be had.
 */
package com.ralreza.lagubatak;

import android.widget.Toast;

/**
 * Posted when Audio147725's progress dialog has no track to fetch info for: closes it and says
 * the info can't be had.
 */
final class MissingTrackRunnable implements Runnable
{
	final Audio147725 activity;

	MissingTrackRunnable(Audio147725 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
