package com.ralreza.lagubatak;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in base of the outside ad networks, which are not part of this app: never available,
 * shows nothing.
 */
class UnavailableAdNetwork extends AdNetwork {

	@Override
	protected final boolean isAvailable() {
		return false;
	}

	@Override
	protected final boolean canShowIn(Activity activity, View view) {
		return false;
	}

	@Override
	public final boolean showInGroup(Activity activity, ViewGroup adGroup, AdDisplayCallback callback) {
		return false;
	}

	@Override
	protected final int getNetworkId() {
		return View.NO_ID;
	}

}
