/*
 * Cancels a running track-info task when its dialog is cancelled. It also clears the task and
 * pending item and removes the loading dialog; with no task it does nothing.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.DialogInterface;

final class CancelTrackInfoTaskListener
    implements android.content.DialogInterface.OnCancelListener
{

    final Audio50370 audio;

    CancelTrackInfoTaskListener(Audio50370 activity)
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
            audio.pendingTrackInfoItem = null;
            audio.removeDialog(Audio50370.DLG_GET_TRACK_INFO);
        }
    }
}
