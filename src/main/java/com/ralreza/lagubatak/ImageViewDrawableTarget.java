/*
 * Sets a loaded drawable on a softly held ImageView, but only while the view's tag is the Integer
 * given at construction. A view that has been re-tagged for another icon is left alone.
 */
package com.ralreza.lagubatak;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class ImageViewDrawableTarget implements DrawableCallback {

	private final SoftReference<ImageView> imageRef;

	private final int expectedTag;

	public ImageViewDrawableTarget(ImageView imageView, int expectedTag) {
		this.imageRef = new SoftReference<ImageView>(imageView);
		this.expectedTag = expectedTag;
	}

	@Override
	public final void onDrawableLoaded(Drawable drawable) {
		ImageView image = imageRef.get();
		if (image != null) {
			Object imageTag = image.getTag();
			// Clearing the tag makes a second delivery for the same tag do nothing.
			if ((imageTag != null) && (imageTag instanceof Integer) && ((Integer) imageTag).intValue() == this.expectedTag) {
				image.setTag(null);
				image.setImageDrawable(drawable);
			}
		}
	}

}
