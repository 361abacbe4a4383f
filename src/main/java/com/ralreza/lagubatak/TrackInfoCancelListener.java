/*
 * Resets Audio147725's showingTrackInfo when the track info dialog is cancelled, e.g. with Back,
 * so the flag matches what is on screen.
 */
package com.ralreza.lagubatak;

import android.content.DialogInterface;

/**
 * Back on Audio147725's track info dialog: the dialog is no longer shown.
 */
final class TrackInfoCancelListener implements DialogInterface.OnCancelListener
{
	final Audio147725 activity;

	TrackInfoCancelListener(Audio147725 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		activity.showingTrackInfo = false;
	}
}
