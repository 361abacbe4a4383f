package com.ralreza.lagubatak;

import android.view.View;

/**
 * The step Audio147725's fader (a ProgressTimer) repeats while a track is paused: each run flips
 * the current-time label between shown and hidden, so it blinks.
 */
final class FadeCallback implements Runnable
{
	final Audio147725 activity;

	FadeCallback(Audio147725 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		if (activity.timeCurrentView != null)
		{
			activity.timeCurrentView.setVisibility(activity.timeCurrentView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
		}
	}
}
