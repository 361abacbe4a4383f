/*
 * Scrolls the given ScrollView to x 0 and the activity's trackInfoScrollY. The value is read when
 * run executes, not when the runnable is built.
 */
package com.ralreza.lagubatak;

import android.widget.ScrollView;

final class Audio147541ScrollRestoreRunnable implements Runnable
{
	final Audio147541 activity;
	final ScrollView   view;

	Audio147541ScrollRestoreRunnable(Audio147541 activity, ScrollView view) {
    	this.activity = activity;
    	this.view = view;
	}

	@Override
    public final void run()
    {
        view.scrollTo(0, activity.trackInfoScrollY);
    }
}
