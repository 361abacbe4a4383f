/*
 * Removes dialog 3 and shows a long toast for a failed track info lookup. It touches dialogs and
 * toasts, so it must run on the UI thread.
 */
package com.ralreza.lagubatak;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable
{
	final Audio147541 activity;

	TrackInfoErrorRunnable(Audio147541 activity) {
    	this.activity = activity;
	}

	@Override
    public final void run()
    {
    	activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
