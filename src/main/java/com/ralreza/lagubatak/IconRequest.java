package com.ralreza.lagubatak;

/**
 * Fields are filled in after construction; the byte argument is ignored.
 */
final class IconRequest {

	final IconLoader loader;

	public int iconIndex;

	public DrawableCallback callback;

	private IconRequest(IconLoader loader) {
		this.loader = loader;
	}
	
	IconRequest(IconLoader loader, @SuppressWarnings("unused") byte b) {
	    this(loader);
	}

}
