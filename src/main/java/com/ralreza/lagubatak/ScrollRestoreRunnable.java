/*
 * Posted after the dialog's layout so scrollTo has content to scroll; it reads the offset at run
 * time, not when created.
 */
package com.ralreza.lagubatak;

import android.widget.ScrollView;

/**
 * Scrolls Audio147725's track info text back to the saved offset once the dialog is laid out.
 */
final class ScrollRestoreRunnable implements Runnable
{
	final Audio147725 activity;
	final ScrollView view;

	ScrollRestoreRunnable(Audio147725 activity, ScrollView view)
	{
		this.activity = activity;
		this.view = view;
	}

	@Override
	public final void run()
	{
		// Only vertical; the horizontal offset is reset to 0.
		view.scrollTo(0, activity.trackInfoScrollY);
	}
}
