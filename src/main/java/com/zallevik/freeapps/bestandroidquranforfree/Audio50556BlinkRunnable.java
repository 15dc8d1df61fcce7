package com.zallevik.freeapps.bestandroidquranforfree;

import android.view.View;

final class Audio50556BlinkRunnable implements Runnable
{
  final Audio50558 audio;

  Audio50556BlinkRunnable(Audio50558 audio)
  {
    this.audio = audio;
  }

  public final void run()
  {
    // Each run flips blinkVisible and alternates VISIBLE with INVISIBLE; INVISIBLE keeps the layout
    // space, so nothing shifts.
    if (audio.currentTimeView != null)
    {
      if (audio.blinkVisible) {
        audio.currentTimeView.setVisibility(View.VISIBLE);
      } else {
        audio.currentTimeView.setVisibility(View.INVISIBLE);
      }
      audio.blinkVisible = !audio.blinkVisible;
    }
  }
}
