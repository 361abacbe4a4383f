/*
 * Holds the state IconLoadTask works on: the cache, the request queue, weak references to the
 * context and to the icon TypedArray, and a Handler for deliveries. The Handler is bound to the
 * thread that constructs the loader. loaderThread wraps the task and is not started in this class.
 */
package com.ralreza.lagubatak;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class IconLoader {

	final DrawableCache cache;

	final Handler handler = new Handler();

	final IconLoadTask loaderRunnable = new IconLoadTask(this);

	final ArrayList<IconRequest> requestQueue;

	/**
	 * Weak references let the context and the array be collected. IconLoadTask checks for this
	 * before each load.
	 */
	WeakReference<Context> contextRef = null;

	WeakReference<TypedArray> iconArrayRef = null;

	private int iconArrayResId = 0;

	Thread loaderThread = new Thread(loaderRunnable);

	IconLoader(DrawableCache cache, Context context) {
		this.cache = cache;
		this.requestQueue = new ArrayList<IconRequest>();
		iconArrayResId = R.array.activity_000_icons;
		contextRef = new WeakReference<Context>(context);
		Resources resources = context.getResources();
		if (resources != null) {
			iconArrayRef = new WeakReference<TypedArray>(resources
					.obtainTypedArray(R.array.activity_000_icons));
		}
	}

	public final void recycleIcons() {
		if (iconArrayRef != null) {
			TypedArray ta = iconArrayRef.get();
			if (ta != null) {
				ta.recycle();
			}
		}
	}

	/**
	 * Recycles the old array before obtaining a new one from the same resource id.
	 */
	public final void reloadIcons(Resources resources) {
		recycleIcons();
		if (resources != null) {
			iconArrayRef = new WeakReference<TypedArray>(resources
					.obtainTypedArray(iconArrayResId));
		}
	}

}
