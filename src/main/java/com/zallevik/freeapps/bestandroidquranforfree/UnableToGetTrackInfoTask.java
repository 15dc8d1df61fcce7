/*
 * Closes the loading dialog and shows a long toast saying track info is unavailable. Unlike the
 * other track info handlers, it leaves pendingTrackInfoItem and trackInfoTask as they are.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.widget.Toast;

final class UnableToGetTrackInfoTask implements Runnable {

    UnableToGetTrackInfoTask(Audio50554 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(Audio50554.TRACK_INFO_LOADING_DIALOG);
        // No dialog 2 is shown and showingTrackInfo is left unchanged.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    private final Audio50554 activity;
}
