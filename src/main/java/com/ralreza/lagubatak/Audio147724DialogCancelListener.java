/*
 * Dialog cancel listener that clears the activity's showingTrackInfo flag, so the activity no
 * longer treats the track info as shown.
 */
package com.ralreza.lagubatak;

import android.content.DialogInterface;

final class Audio147724DialogCancelListener implements DialogInterface.OnCancelListener
{
	final Audio147724 activity;

	Audio147724DialogCancelListener(Audio147724 activity) {
    	this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
