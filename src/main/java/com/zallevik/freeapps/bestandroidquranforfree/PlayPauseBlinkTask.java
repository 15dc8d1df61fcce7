package com.zallevik.freeapps.bestandroidquranforfree;

/**
 * Each run toggles the current-time view between VISIBLE (0x0) and INVISIBLE (0x4). INVISIBLE
 * keeps its layout space.
 */
final class PlayPauseBlinkTask implements Runnable {

    PlayPauseBlinkTask(Audio50554 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.timeCurrentView != null) {
            if (activity.handlerPending) {
                activity.timeCurrentView.setVisibility(0x0);
            } else {
                activity.timeCurrentView.setVisibility(0x4);
            }
            // The phase flips only while the view exists.
            activity.handlerPending = !activity.handlerPending;
        }
    }

    private final Audio50554 activity;
}
