/*
 * Stores icon bitmaps in a Picasso LruCache keyed by the decimal index string, for example "7" for
 * index 7. Each read wraps the bitmap in a new BitmapDrawable.
 */
package com.ralreza.lagubatak;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruDrawableCache implements DrawableCache {

	private final LruCache lruCache;

	private WeakReference<Context> contextRef = null;

	public LruDrawableCache(Context context) {
		lruCache = new LruCache(context);
		contextRef = new WeakReference<Context>(context);
	}

	@Override
	public final Drawable getDrawable(int iconIndex) {
		Bitmap bitmap = lruCache.get(Integer.toString(iconIndex));
		Context context;
		Resources resources;
		// A cached bitmap still yields null once the context has been collected, because no
		// Resources remain to build the drawable.
		if ((contextRef != null) && ((context = contextRef.get()) != null)) {
			resources = context.getResources();
		} else {
			resources = null;
		}
		Drawable drawable = null;
		if ((bitmap != null) && (resources != null)) {
			drawable = new BitmapDrawable(resources, bitmap);
		}
		return drawable;
	}

	@Override
	public final void putDrawable(int iconIndex, Drawable drawable) {
		Bitmap bitmap = null;
		// Non-bitmap drawables are drawn into an ARGB_8888 bitmap at their intrinsic size. An
		// intrinsic size of -1 becomes 1, which gives a 1x1 bitmap.
		if ((drawable instanceof BitmapDrawable)) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			int curWidth = drawable.getIntrinsicWidth();
			if (curWidth <= 0) {
				curWidth = 1;
			}
			int curHeight = drawable.getIntrinsicHeight();
			if (curHeight <= 0) {
				curHeight = 1;
			}
			bitmap = Bitmap.createBitmap(curWidth, curHeight,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// This changes the bounds of the drawable passed in.
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		if (bitmap != null) {
			lruCache.set(Integer.toString(iconIndex), bitmap);
		}
	}

	@Override
	public final boolean containsDrawable(int iconIndex) {
		// Reports presence by doing a full cache lookup on the same key.
		return lruCache.get(Integer.toString(iconIndex)) != null;
	}

}
