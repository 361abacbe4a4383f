/*
 * Maps an icon index to a Drawable. LruDrawableCache implements it for IconLoader.
 */
package com.ralreza.lagubatak;

import android.graphics.drawable.Drawable;

public interface DrawableCache {

	public Drawable getDrawable(int iconIndex);

	public void putDrawable(int iconIndex, Drawable drawable);

	public boolean containsDrawable(int iconIndex);

}
