package com.ralreza.lagubatak;

import android.content.DialogInterface;

final class AltDialogOkListener implements DialogInterface.OnClickListener
{
	final Audio147724 activity;

	AltDialogOkListener(Audio147724 activity) {
    	this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
