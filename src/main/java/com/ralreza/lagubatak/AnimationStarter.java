/*
 * Starts a stored Animation on a weakly held view when run. It does nothing if the view has been
 * collected or is GONE.
 */
package com.ralreza.lagubatak;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {

    /**
     * The reference is weak so a queued runnable does not keep the view alive.
     */
    private final WeakReference<View> viewRef;
    
    private final Animation animation;
    
    public AnimationStarter(View view, Animation animation) {
        this.viewRef = new WeakReference<View>(view);
        this.animation = animation;
    }
    
    @Override
    public final void run() {
        View view = viewRef.get();
        Animation localAnimation = this.animation;
        if ((view != null) && (localAnimation != null)) {
            int vis = view.getVisibility();
            if (vis != android.view.View.GONE)
                view.startAnimation(localAnimation);
        }
    }
    
}
