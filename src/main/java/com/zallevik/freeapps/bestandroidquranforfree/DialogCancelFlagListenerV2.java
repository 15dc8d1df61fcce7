/*
 * When a dialog using this listener is cancelled, clears Audio50505's showingTrackInfo flag so the
 * track info no longer counts as shown.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.DialogInterface;

final class DialogCancelFlagListenerV2
    implements android.content.DialogInterface.OnCancelListener
{

    final Audio50505 audio;

    DialogCancelFlagListenerV2(Audio50505 activity)
    {
        audio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        audio.showingTrackInfo = false;
    }
}
