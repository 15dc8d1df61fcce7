/*
 * Clears Audio50505's showingTrackInfo flag on a dialog button click; the which argument is
 * ignored, so any button does this.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.DialogInterface;

final class DialogOkFlagListenerV2
    implements android.content.DialogInterface.OnClickListener
{

    final Audio50505 audio;

    DialogOkFlagListenerV2(Audio50505 activity)
    {
        audio = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        audio.showingTrackInfo = false;
    }
}
