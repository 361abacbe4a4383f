package com.ralreza.lagubatak;

import android.content.DialogInterface;

final class AltDialogCancelListener implements DialogInterface.OnCancelListener
{
	final Audio147724 activity;

	AltDialogCancelListener(Audio147724 activity) {
    	this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
