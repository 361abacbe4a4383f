package com.ralreza.lagubatak;

import android.widget.ScrollView;

final class ScrollToBottomRunnable implements Runnable
{
	final Audio147541 activity;
	final ScrollView   view;

	ScrollToBottomRunnable(Audio147541 activity, ScrollView view) {
    	this.activity = activity;
    	this.view = view;
	}

	@Override
    public final void run()
    {
        view.scrollTo(0, activity.trackInfoScrollY);
    }
}
