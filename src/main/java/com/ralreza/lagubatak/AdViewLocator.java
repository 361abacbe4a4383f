/*
 * A single static lookup that uses the network id as an Android view id, searching root and its
 * descendants.
 */
package com.ralreza.lagubatak;

import android.view.View;

/**
 * Finds the view that a network shows its ads in.
 */
final class AdViewLocator {

	/**
	 * Returns the view with the network's id under root, or null when there is none.
	 */
	static View findAdView(View root, int networkId) {
		return root.findViewById(networkId);
	}

}
