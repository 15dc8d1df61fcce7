/*
 * Scrolls the given ScrollView to trackInfoScrollY at horizontal offset 0; the offset is read when
 * run, not when constructed.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.widget.ScrollView;

final class Audio50555ScrollRunnable implements Runnable
{
  final Audio50558 audio;
  final ScrollView scrollView;

  Audio50555ScrollRunnable(Audio50558 audio, ScrollView scrollView)
  {
    this.audio = audio;
    this.scrollView = scrollView;
  }

  public final void run()
  {
    scrollView.scrollTo(0, audio.trackInfoScrollY);
  }
}
