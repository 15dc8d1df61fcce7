package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.DialogInterface;

final class Audio50555TaskCancelListener implements DialogInterface.OnCancelListener
{
  final Audio50558 audio;

  Audio50555TaskCancelListener(Audio50558 audio)
  {
    this.audio = audio;
  }

  public final void onCancel(DialogInterface dialog)
  {
    // Does nothing without a track-info task; otherwise the task is cancelled first, the task and
    // the pending item are cleared, then dialog 3 is removed.
    if (audio.trackInfoTask != null)
    {
      audio.trackInfoTask.cancel(true);
      audio.trackInfoTask = null;
      audio.pendingTrackInfoItem = null;
      audio.removeDialog(3);
    }
  }
}
