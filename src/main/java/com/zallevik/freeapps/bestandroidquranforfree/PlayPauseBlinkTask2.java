package com.zallevik.freeapps.bestandroidquranforfree;

/**
 * Each run toggles the current-time view between VISIBLE (0x0) and INVISIBLE (0x4). INVISIBLE
 * keeps its layout space.
 */
final class PlayPauseBlinkTask2 implements Runnable {

    PlayPauseBlinkTask2(Audio50554 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.timeCurrentView != null) {
            // handlerPending holds the blink phase here: true shows the view. It flips only while
            // the view exists.
            if (activity.handlerPending) {
                activity.timeCurrentView.setVisibility(0x0);
            } else {
                activity.timeCurrentView.setVisibility(0x4);
            }
            activity.handlerPending = !activity.handlerPending;
        }
    }

    private final Audio50554 activity;
}
