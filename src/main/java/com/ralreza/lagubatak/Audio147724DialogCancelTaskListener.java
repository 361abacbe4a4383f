/*
 * Cancel listener that, when a pendingTask exists, cancels it with cancel(true), refreshes the
 * track-info views, clears the track-info data and removes dialog 3.
 */
package com.ralreza.lagubatak;

import android.content.DialogInterface;

final class Audio147724DialogCancelTaskListener implements DialogInterface.OnCancelListener
{
	final Audio147724 activity;

	Audio147724DialogCancelTaskListener(Audio147724 activity) {
    	this.activity = activity;
	}

	@Override
    public final void onCancel(DialogInterface dialog)
    {
        // With no pending task, cancelling does nothing at all.
        if (activity.pendingTask != null) {
        	activity.pendingTask.cancel(true);
        	activity.updateTrackInfoViews();
            activity.clearTrackInfo();
            activity.removeDialog(3);
        }
    }
}
