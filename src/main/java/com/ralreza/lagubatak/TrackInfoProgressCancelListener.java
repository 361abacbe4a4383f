/*
 * Does nothing once metadataTask is null, so a cancel that comes after the fetch has reported, or
 * a second cancel, changes no state.
 */
package com.ralreza.lagubatak;

import android.content.DialogInterface;

/**
 * Cancelling Audio147725's "getting track info" progress dialog cancels the running fetch and
 * forgets the track it was for.
 */
final class TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener
{
	final Audio147725 activity;

	TrackInfoProgressCancelListener(Audio147725 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (activity.metadataTask != null)
		{
			// cancel(true) may interrupt the fetch, and a cancelled StreamMetadataTask then
			// reports nothing, so the screen's fields are reset here instead.
			activity.metadataTask.cancel(true);
			activity.metadataTask = null;
			activity.pendingItem = null;
			activity.clearTrackInfo();
			activity.removeDialog(3);
		}
	}
}
