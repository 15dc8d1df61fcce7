/*
 * Clears Audio50370's showingTrackInfo flag on a dialog button click; the which argument is
 * ignored, so any button does this.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.DialogInterface;

final class DialogOkFlagListener
    implements android.content.DialogInterface.OnClickListener
{

    final Audio50370 audio;

    DialogOkFlagListener(Audio50370 activity)
    {
        audio = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        audio.showingTrackInfo = false;
    }
}
