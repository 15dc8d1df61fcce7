package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.DialogInterface;

/**
 * Handles track info dialog cancellation.
 */
final class TrackInfoCancelListener2 implements DialogInterface.OnCancelListener {

    TrackInfoCancelListener2(Audio50552 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Acts only when a task exists. cancel(true) may interrupt its thread. trackInfoTask is
        // not cleared afterwards.
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            Audio50552.access$5100(activity);
            Audio50552.access$4400(activity);
            activity.removeDialog(3);
        }
    }

    private final Audio50552 activity;
}
