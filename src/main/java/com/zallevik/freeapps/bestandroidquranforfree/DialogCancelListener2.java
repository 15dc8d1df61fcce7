package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.DialogInterface;

/**
 * Clears the track info flag when the dialog is cancelled.
 */
final class DialogCancelListener2 implements DialogInterface.OnCancelListener {

    DialogCancelListener2(Audio50554 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Together with DialogClickListener2, this clears the flag however the dialog is closed.
        activity.showingTrackInfo = false;
    }

    private final Audio50554 activity;
}
