/*
 * Resets Audio147725's showingTrackInfo when the track info dialog's button is pressed; it is the
 * counterpart of TrackInfoCancelListener, which covers Back.
 */
package com.ralreza.lagubatak;

import android.content.DialogInterface;

/**
 * OK on Audio147725's track info dialog: the dialog is no longer shown.
 */
final class TrackInfoOkListener implements DialogInterface.OnClickListener
{
	final Audio147725 activity;

	TrackInfoOkListener(Audio147725 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		activity.showingTrackInfo = false;
	}
}
