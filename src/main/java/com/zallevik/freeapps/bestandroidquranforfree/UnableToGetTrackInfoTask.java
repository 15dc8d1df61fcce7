package com.zallevik.freeapps.bestandroidquranforfree;

import android.widget.Toast;

final class UnableToGetTrackInfoTask implements Runnable {

    UnableToGetTrackInfoTask(Audio50554 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG. No dialog 2 is shown and showingTrackInfo is left
        // unchanged.
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }

    private final Audio50554 activity;
}
