package com.zallevik.freeapps.bestandroidquranforfree;

import android.view.View;

/**
 * Each run toggles the current-time view between VISIBLE and INVISIBLE. INVISIBLE keeps its
 * layout space.
 */
final class PlayPauseBlinkTask implements Runnable {

    PlayPauseBlinkTask(Audio50554 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.timeCurrentView != null) {
            if (activity.blinkVisible) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // The phase flips only while the view exists.
            activity.blinkVisible = !activity.blinkVisible;
        }
    }

    private final Audio50554 activity;
}
