/*
 * Dialog button click handler that clears the activity's showingTrackInfo flag and does nothing
 * else.
 */
package com.ralreza.lagubatak;

import android.content.DialogInterface;

final class Audio147724DialogOkListener implements DialogInterface.OnClickListener
{
	final Audio147724 activity;

	Audio147724DialogOkListener(Audio147724 activity) {
    	this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
