/*
 * On cancel of the waiting dialog, stops the pending lookup task, resets the track info views and
 * fields, and removes dialog 3.
 */
package com.ralreza.lagubatak;

import android.content.DialogInterface;

final class DialogCancelTaskListener implements DialogInterface.OnCancelListener
{
	final Audio147541 activity;

	DialogCancelTaskListener(Audio147541 activity) {
    	this.activity = activity;
	}

	@Override
    public final void onCancel(DialogInterface dialog)
    {
        // When there is no pending task, nothing is reset and removeDialog is not called.
        if (activity.pendingTask != null) {
            activity.pendingTask.cancel(true);
            Audio147541.updateTrackInfoViews(activity);
            Audio147541.clearTrackInfo(activity);
            activity.removeDialog(3);
        }
    }
}
