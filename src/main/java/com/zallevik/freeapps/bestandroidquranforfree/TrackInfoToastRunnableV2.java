/*
 * Removes dialog 3 and shows a long toast saying track info is unavailable. The task and
 * track-info fields are left as they were.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.widget.Toast;

final class TrackInfoToastRunnableV2
    implements Runnable
{

    final Audio50505 audio;

    TrackInfoToastRunnableV2(Audio50505 activity)
    {
        audio = activity;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
