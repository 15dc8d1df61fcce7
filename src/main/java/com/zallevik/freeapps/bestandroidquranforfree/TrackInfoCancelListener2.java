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
        // Acts only when a task exists. cancel(true) may interrupt its thread.
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoTask = null;
            activity.pendingTrackInfoItem = null;
            activity.removeDialog(Audio50554.TRACK_INFO_LOADING_DIALOG);
        }
    }

    private final Audio50554 activity;
}
