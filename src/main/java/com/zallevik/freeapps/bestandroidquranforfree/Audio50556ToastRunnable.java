/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched. Both calls need a
 * Looper thread such as the UI thread.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.widget.Toast;

final class Audio50556ToastRunnable implements Runnable
{
  final Audio50558 audio;

  Audio50556ToastRunnable(Audio50558 audio)
  {
    this.audio = audio;
  }

  public final void run()
  {
    audio.removeDialog(3);
    // Dialog 3 is removed first.
    Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
