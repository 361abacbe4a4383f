/*
 * IconLoadTask posts this to the loader's handler after a fresh load, so the callback gets the
 * drawable on the handler's thread. Without a callback, the drawable is dropped.
 */
package com.ralreza.lagubatak;

import android.graphics.drawable.Drawable;

final class DeliverDrawableRunnable implements Runnable {

    final IconLoadTask loader;

    final IconRequest item;

    final Drawable drawable;

    DeliverDrawableRunnable(IconLoadTask loader,
            IconRequest item, Drawable drawable) {
        this.loader = loader;
        this.item = item;
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        if (item.callback != null) {
            item.callback.onDrawableLoaded(drawable);
        }
    }
    
}
