package com.zallevik.freeapps.bestandroidquranforfree;

import android.view.View;

/**
 * Each run toggles the current-time view between VISIBLE and INVISIBLE. INVISIBLE keeps its
 * layout space.
 */
final class PlayPauseBlinkTask2 implements Runnable {

    PlayPauseBlinkTask2(Audio50554 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.timeCurrentView != null) {
            // blinkVisible holds the blink phase: true shows the view. It flips only while the view
            // exists.
            if (activity.blinkVisible) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }

    private final Audio50554 activity;
}
