/*
 * Same as the Audio50370 version for Audio50505: cancels any running track-info task, clears the
 * task and item, and removes dialog 3. With no task it does nothing.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.DialogInterface;

final class CancelTrackInfoTaskListenerV2
    implements android.content.DialogInterface.OnCancelListener
{

    final Audio50505 audio;

    CancelTrackInfoTaskListenerV2(Audio50505 activity)
    {
        audio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if (audio.trackInfoTask != null)
        {
            audio.trackInfoTask.cancel(true);
            audio.trackInfoTask = null;
            audio.trackInfoItem = null;
            audio.removeDialog(3);
        }
    }
}
