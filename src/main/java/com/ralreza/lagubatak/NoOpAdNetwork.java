/*
 * Ad network that never shows anything: it reports itself unavailable, declines every show request
 * and uses network id 0.
 */
package com.ralreza.lagubatak;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class NoOpAdNetwork extends AdNetwork {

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
		return 0;
	}

}
