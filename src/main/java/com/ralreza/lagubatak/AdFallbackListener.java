/*
 * Lets a network pass its activity and view on to the next fallback network, or reset the fallback
 * position.
 */
package com.ralreza.lagubatak;

import android.app.Activity;
import android.view.View;

/**
 * Told by a network that showed nothing, so the next network in line can try.
 */
public interface AdFallbackListener {

	public void resetFallbackIndex();

	public void loadNextFallbackNetwork(Activity activity, View view);

}
