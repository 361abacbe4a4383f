/*
 * Each run switches the current-time label between visible and invisible, then flips
 * nextBlinkShowsTime, so repeated posts make it blink. INVISIBLE keeps the label's layout space.
 */
package com.ralreza.lagubatak;

import android.view.View;

final class BlinkRunnable implements Runnable {

    final Audio147541 activity;

    BlinkRunnable(Audio147541 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.currentTimeView != null) {
            if (this.activity.nextBlinkShowsTime) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.activity.nextBlinkShowsTime = !this.activity.nextBlinkShowsTime;
        }
    }
    
}
