/*
 * Runnable that starts an animation on a view when run, holding the view only weakly.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

// Executes a startAnimation for a WeakReference to a View.
final class AnimationStarter implements Runnable {
   public AnimationStarter(View view, Animation anim) {
      // The weak reference keeps a pending post from holding the view in memory.
      viewRef = new WeakReference<View>(view);
      animation = anim;
   }

   @Override
   public final void run() {
      View view = viewRef.get();
      Animation anim = this.animation;
      // Skips the animation when the view was collected, no animation was given, or the view is
      // GONE.
      if (view != null && anim != null && view.getVisibility() != View.GONE) {
         view.startAnimation(anim);
      }
   }

   private final WeakReference<View> viewRef;
   private final Animation animation;
}
