package com.zallevik.freeapps.bestandroidquranforfree;

/**
 * Each run toggles the current-time view between VISIBLE (0x0) and INVISIBLE (0x4). INVISIBLE
 * keeps its layout space.
 */
final class PlayPauseBlinkTask implements Runnable {

    PlayPauseBlinkTask(Audio50552 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.timeCurrentView != null) {
            if (activity.blinkVisible) {
                activity.timeCurrentView.setVisibility(0x0);
            } else {
                activity.timeCurrentView.setVisibility(0x4);
            }
            // The phase flips only while the view exists.
            activity.blinkVisible = !activity.blinkVisible;
        }
    }

    private final Audio50552 activity;
}
