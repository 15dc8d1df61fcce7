package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.DialogInterface;

/**
 * Clears the track info flag when the dialog is clicked.
 */
final class DialogClickListener2 implements DialogInterface.OnClickListener {

    DialogClickListener2(Audio50554 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Every button clears the flag; which is ignored.
        activity.showingTrackInfo = false;
    }

    private final Audio50554 activity;
}
