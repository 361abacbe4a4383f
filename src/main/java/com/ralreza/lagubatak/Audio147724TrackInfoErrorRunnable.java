/*
 * Runnable for a failed track-info fetch: it removes dialog 3 and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.ralreza.lagubatak;

import android.widget.Toast;

final class Audio147724TrackInfoErrorRunnable implements Runnable
{
	final Audio147724 activity;

	Audio147724TrackInfoErrorRunnable(Audio147724 activity) {
    	this.activity = activity;
	}

	@Override
    public final void run()
    {
    	activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
