/*
 * Copies the player position into the seek bar and time text, and reposts itself every second
 * while playing.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

final class Audio50556ProgressRunnable implements Runnable
{
  final Audio50558 audio;

  Audio50556ProgressRunnable(Audio50558 audio)
  {
    this.audio = audio;
  }

  public final void run()
  {
    if (audio.audioService != null)
    {
      if (audio.seekBar != null)
      {
        int position = audio.audioService.getPosition();
        // A position of -1 shows 0:00. The -1 still goes to setProgress, which clamps values below
        // zero to 0.
        if (position != -1)
        {
          audio.seekBar.setProgress(position);
          audio.setCurrentTimeText(TimeFormatter.format(position));
        }
        else
        {
          audio.seekBar.setProgress(position);
          audio.setCurrentTimeText("0:00");
        }
        // The runnable in audio.progressRunnable is reposted, not this one. Once playback stops or
        // pauses, the cycle ends until something posts it again.
        if (audio.audioService.isPlaying()) {
          audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
        }
      }
    }
  }
}
