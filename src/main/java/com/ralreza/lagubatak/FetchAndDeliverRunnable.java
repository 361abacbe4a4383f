/*
 * IconLoadTask posts this on a cache hit. It reads the drawable again from the cache on the
 * handler's thread and skips delivery if the entry is gone by then.
 */
package com.ralreza.lagubatak;

import android.graphics.drawable.Drawable;

final class FetchAndDeliverRunnable implements Runnable {

    final IconLoadTask loader;

    final IconRequest item;

    FetchAndDeliverRunnable(IconLoadTask loader, IconRequest item) {
        this.loader = loader;
        this.item = item;
    }

    @Override
    public final void run() {
        if (item.callback != null) {
            Drawable drawable = loader.loader.cache
                    .getDrawable(item.iconIndex);
            if (drawable != null) {
                item.callback.onDrawableLoaded(drawable);
            }
        }
    }
    
}
