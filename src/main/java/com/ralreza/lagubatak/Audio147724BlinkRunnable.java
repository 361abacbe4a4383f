/*
 * Runnable that toggles the Audio147724 elapsed-time view's visibility once per run, using the
 * activity's nextBlinkShowsTime flag as the shared phase; it does not repost itself, so a steady
 * blink needs a caller to run it repeatedly.
 */
package com.ralreza.lagubatak;

import android.view.View;

final class Audio147724BlinkRunnable implements Runnable
{
	final Audio147724 activity;

	Audio147724BlinkRunnable(Audio147724 activity) {
    	this.activity = activity;
	}

	@Override
	public final void run() {
		// Each run flips the current time between shown and hidden; nextBlinkShowsTime holds
		// the next phase.
		if (activity.timeCurrentView != null) {
			// Blink the current time
			if (activity.nextBlinkShowsTime) {
				activity.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				activity.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			// The flip is skipped when the view is null, so the phase only advances while there is
			// a view to show.
			activity.nextBlinkShowsTime = !activity.nextBlinkShowsTime;
		}
	}
}
