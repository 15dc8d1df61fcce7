package com.zallevik.freeapps.bestandroidquranforfree;

final class Audio50556BlinkRunnable implements Runnable
{
  final Audio50558 audio;

  Audio50556BlinkRunnable(Audio50558 audio)
  {
    this.audio = audio;
  }

  public final void run()
  {
    // Each run flips loadingFlag and alternates VISIBLE (0) with INVISIBLE (4); INVISIBLE keeps
    // the layout space, so nothing shifts.
    if (audio.currentTimeView != null)
    {
      if (audio.loadingFlag) {
        audio.currentTimeView.setVisibility(0);
      } else {
        audio.currentTimeView.setVisibility(4);
      }
      audio.loadingFlag = !audio.loadingFlag;
    }
  }
}
