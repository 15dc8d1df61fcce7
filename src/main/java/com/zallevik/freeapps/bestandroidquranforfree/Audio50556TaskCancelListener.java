package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.DialogInterface;

final class Audio50556TaskCancelListener implements DialogInterface.OnCancelListener
{
  final Audio50556 audio;

  Audio50556TaskCancelListener(Audio50556 audio)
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
      Audio50556.access$5100(audio);
      Audio50556.access$4400(audio);
      audio.removeDialog(3);
    }
  }
}
