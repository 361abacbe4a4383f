/*
 * Drains IconLoader's request queue in order, serving each request from the cache or from the icon
 * TypedArray. It posts delivery runnables to the loader's handler. Cache hits go through
 * FetchAndDeliverRunnable. Fresh loads are first stored in the cache, then handed to
 * DeliverDrawableRunnable. A request that cannot be served is dropped without any callback.
 */
package com.ralreza.lagubatak;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconLoadTask implements Runnable {

	final IconLoader loader;

	IconLoadTask(IconLoader loader) {
		this.loader = loader;
	}

	@Override
	public final void run() {
		// Holding the task's own lock means two threads running this task never drain the queue at
		// the same time.
		synchronized (this) {
			Context context = null;
			TypedArray iconArray = null;
			while (loader.requestQueue.size() > 0) {
				// remove(0) takes the oldest request first.
				IconRequest item = loader.requestQueue.remove(0);
				if (item == null)
				    continue;
				if (loader.cache.containsDrawable(item.iconIndex)
						&& (loader.cache.getDrawable(item.iconIndex) != null)) {
					FetchAndDeliverRunnable responseRunnable = new FetchAndDeliverRunnable(
							this, item);
					loader.handler.post(responseRunnable);

				} else {

					if (loader.contextRef != null) {
						context = loader.contextRef.get();
					} else {
						context = null;
					}
					if (loader.iconArrayRef != null) {
						iconArray = loader.iconArrayRef.get();
					} else {
						iconArray = null;
					}
					// The array is held weakly. If it was collected while the context still lives,
					// it is obtained again before use.
					if ((iconArray == null) && (context != null)) {
						Resources resources = context.getResources();
						loader.reloadIcons(resources);
						if (loader.iconArrayRef != null) {
							iconArray = loader.iconArrayRef.get();
						}
					}
					if (context != null) {
						if (iconArray != null) {
							if (item != null) {
								// With 20 icons, index 19 loads, while index 20 or -1 is skipped
								// without a callback.
								if ((item.iconIndex >= 0)
										&& (item.iconIndex < 0xFFFFFF)
										&& (item.iconIndex < iconArray.length())) {
									// A NotFoundException drops this request, and the loop
									// continues with the next one.
									try {
										Drawable drawable = iconArray
												.getDrawable(item.iconIndex);
										if (drawable != null) {
											loader.cache.putDrawable(item.iconIndex, drawable);
											DeliverDrawableRunnable runnable = new DeliverDrawableRunnable(
													this, item, drawable);
											loader.handler.post(runnable);

										}
									} catch (Resources.NotFoundException nfe) {
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
}
