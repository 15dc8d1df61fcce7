/*
 * Closes the loading dialog and shows a long toast saying track info could not be obtained. No
 * track-info fields or task state are changed.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.widget.Toast;

final class TrackInfoToastRunnable
    implements Runnable
{

    final Audio50370 audio;

    TrackInfoToastRunnable(Audio50370 activity)
    {
        audio = activity;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(Audio50370.DLG_GET_TRACK_INFO);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
