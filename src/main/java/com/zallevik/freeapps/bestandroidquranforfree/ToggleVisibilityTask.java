/*
 * Flips the activity's current-time view between visible and invisible on each run, keeping the
 * next state in activity.blinkVisible.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.view.View;

/**
 * Toggles the visibility of the current-time view on each run.
 */
final class ToggleVisibilityTask implements Runnable {
   final Audio50370 activity;

   ToggleVisibilityTask(Audio50370 creatingActivity) {
      activity = creatingActivity;
   }

   @Override
   public final void run() {
      if (activity.currentTimeView != null) {
         if (activity.blinkVisible)
            activity.currentTimeView.setVisibility(View.VISIBLE);
         else
            activity.currentTimeView.setVisibility(View.INVISIBLE);
         // Flipping the flag after applying it makes runs alternate; the caller must keep
         // reposting this task for the blinking to continue.
         activity.blinkVisible = !activity.blinkVisible;
      }
   }
}
