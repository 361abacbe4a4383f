/*
 * Wraps startActivity in a Runnable so that starting a screen can be posted and run later on the
 * activity it was built with.
 */
package com.ralreza.lagubatak;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts a screen from the activity that asked for it.
 */
final class StartActivityTask implements Runnable {

	private final Activity activity;

	private final Intent intent;

	StartActivityTask(Activity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	@Override
	public final void run() {
		activity.startActivity(intent);
	}

}
