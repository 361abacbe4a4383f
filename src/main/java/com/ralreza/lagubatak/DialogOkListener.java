/*
 * OK-button listener that clears showingTrackInfo. The AlertDialog button dismisses the dialog
 * itself.
 */
package com.ralreza.lagubatak;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener
{
	final Audio147541 activity;

	DialogOkListener(Audio147541 activity) {
    	this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
