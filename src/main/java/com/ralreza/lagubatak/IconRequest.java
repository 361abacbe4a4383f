package com.ralreza.lagubatak;

/**
 * Fields are filled in after construction.
 */
final class IconRequest {

	final IconLoader loader;

	public int iconIndex;

	public DrawableCallback callback;

	IconRequest(IconLoader loader) {
		this.loader = loader;
	}

}
