package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.DialogInterface;

/**
 * Handles track info dialog cancellation.
 */
final class TrackInfoCancelListener2 implements DialogInterface.OnCancelListener {

    TrackInfoCancelListener2(Audio50554 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Acts only when a task exists. cancel(true) may interrupt its thread. trackInfoTask is
        // not cleared afterwards.
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoTask = null;
            activity.pendingTrackInfoItem = null;
            activity.removeDialog(3);
        }
    }

    private final Audio50554 activity;
}
