/*
 * Subclasses report whether they are available and which id they use, decide whether they can show
 * in a given activity and view, and show into a view group with a callback. fallbackListener and
 * fallbackMode are package-private, so code in this package can set them directly.
 */
package com.ralreza.lagubatak;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the ad networks that AdFallbackManager holds in its slots. The activity hooks do
 * nothing unless a network needs them.
 */
public abstract class AdNetwork {

	AdFallbackListener fallbackListener;

	boolean fallbackMode;

	protected abstract boolean isAvailable();

	protected abstract boolean canShowIn(Activity activity, View view);

	public abstract boolean showInGroup(Activity activity, ViewGroup adGroup, AdDisplayCallback callback);

	protected abstract int getNetworkId();

	void onActivityCreate(Activity activity) {
	}

	void onActivityResume(Activity activity) {
	}

	void onActivityPause(Activity activity) {
	}

}
