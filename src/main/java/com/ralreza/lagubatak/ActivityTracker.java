/*
 * Static relay from the playlist screens' lifecycle to AdFallbackManager. Create, resume and pause
 * pass the activity on.
 */
package com.ralreza.lagubatak;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Lifecycle hooks of the playlist screens, handed on to the ad networks. The networks have no
 * use for start, stop, back and restart, so those hooks pass nothing on.
 */
final class ActivityTracker {

	static void onCreate(Activity activity, LinearLayout contentLayout) {
		AdFallbackManager.dispatchCreate(activity);
	}

	static void onStart(Activity activity) {
	}

	static void onResume(Activity activity) {
		AdFallbackManager.dispatchResume(activity);
	}

	static void onPause(Activity activity) {
		AdFallbackManager.dispatchPause(activity);
	}

	static void onStop(Activity activity) {
	}

	static void onDestroy(Activity activity) {
		// The activity is not passed on, so destroying any screen reaches the same releaseNetworks
		// call.
		AdFallbackManager.releaseNetworks();
	}

	static void onBackPressed(Activity activity) {
	}

	static void onRestart() {
	}

}
