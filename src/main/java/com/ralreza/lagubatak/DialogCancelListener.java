/*
 * Cancel listener that clears showingTrackInfo on the activity, the same flag DialogOkListener
 * clears.
 */
package com.ralreza.lagubatak;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener
{
	final Audio147541 activity;

	DialogCancelListener(Audio147541 activity) {
    	this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
