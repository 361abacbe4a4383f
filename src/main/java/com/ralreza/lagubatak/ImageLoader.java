/*
 * Decodes a drawable resource into a full-size bitmap on the calling thread and sets it as the
 * view's image.
 */
package com.ralreza.lagubatak;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Shows a screen's background bitmap.
 */
final class ImageLoader {

	static void loadBackground(ImageView imageView, Resources resources, int drawableId) {
		imageView.setImageBitmap(BitmapFactory.decodeResource(resources, drawableId));
	}

}
