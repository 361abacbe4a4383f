/*
 * Keeps the one launch task posted to the main looper in a static field, so reset can pull it from
 * the queue before it runs.
 */
package com.ralreza.lagubatak;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs one launch at a time on the main thread; reset drops a launch that has not run yet.
 */
final class LaunchScheduler {

	private static final Handler handler = new Handler(Looper.getMainLooper());

	private static StartActivityTask pendingTask;

	static void reset() {
		if (pendingTask != null) {
			handler.removeCallbacks(pendingTask);
			pendingTask = null;
		}
	}

	static void schedule(Activity activity, StartActivityTask task) {
		// Only the latest task is remembered, so reset removes that one alone.
		pendingTask = task;
		handler.post(task);
	}

}
