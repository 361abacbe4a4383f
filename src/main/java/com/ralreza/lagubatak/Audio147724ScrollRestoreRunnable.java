/*
 * Posted Runnable that scrolls a ScrollView back to the vertical offset saved in the activity's
 * trackInfoScrollY, with the horizontal offset at 0.
 */
package com.ralreza.lagubatak;

import android.widget.ScrollView;

final class Audio147724ScrollRestoreRunnable implements Runnable
{
	final Audio147724 activity;
	final ScrollView   view;

	Audio147724ScrollRestoreRunnable(Audio147724 activity, ScrollView view) {
    	this.activity = activity;
    	this.view = view;
	}

	@Override
    public final void run()
    {
        // The offset is read when the runnable runs, not when it is posted, so later changes to
        // trackInfoScrollY apply.
        view.scrollTo(0, activity.trackInfoScrollY);
    }
}
