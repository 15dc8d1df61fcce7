package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.DialogInterface;

final class Audio50555TaskCancelListener implements DialogInterface.OnCancelListener
{
  final Audio50555 audio;

  Audio50555TaskCancelListener(Audio50555 audio)
  {
    this.audio = audio;
  }

  public final void onCancel(DialogInterface dialog)
  {
    // Does nothing without a track-info task; otherwise the task is cancelled first, then both
    // helpers run, then dialog 3 is removed.
    if (audio.trackInfoTask != null)
    {
      audio.trackInfoTask.cancel(true);
      Audio50555.access$5100(audio);
      Audio50555.access$4400(audio);
      audio.removeDialog(3);
    }
  }
}
