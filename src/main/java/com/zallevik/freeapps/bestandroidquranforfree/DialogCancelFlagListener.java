/*
 * When a dialog using this listener is cancelled, clears Audio50370's showingTrackInfo flag so the
 * track info no longer counts as shown.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.DialogInterface;

final class DialogCancelFlagListener
    implements android.content.DialogInterface.OnCancelListener
{

    final Audio50370 audio;

    DialogCancelFlagListener(Audio50370 activity)
    {
        audio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        audio.showingTrackInfo = false;
    }
}
