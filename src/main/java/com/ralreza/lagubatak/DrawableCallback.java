/*
 * Receives an icon Drawable once IconLoadTask has loaded or found it.
 */
package com.ralreza.lagubatak;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {

	public void onDrawableLoaded(Drawable drawable);

}
