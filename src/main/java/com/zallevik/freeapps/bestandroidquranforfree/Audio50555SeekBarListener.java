/*
 * Turns user drags of the seek bar into seeks on the player service and updates the elapsed-time
 * text.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.widget.SeekBar;

final class Audio50555SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
  final Audio50558 audio;

  Audio50555SeekBarListener(Audio50558 audio)
  {
    this.audio = audio;
  }

  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch)
  {
    // Progress set from code has fromTouch false and is ignored, so the periodic refresh never
    // triggers a seek. The time text follows the thumb even when the playlist is inactive and no
    // seek is sent.
    if ((fromTouch) && (audio.audioService != null))
    {
      if (audio.isPlaylistActive()) {
        audio.audioService.seekTo(progress);
      }
      audio.setCurrentTimeText(TimeFormatter.format(progress));
    }
  }

  public final void onStartTrackingTouch(SeekBar seekBar)
  {
  }

  public final void onStopTrackingTouch(SeekBar seekBar)
  {
  }
}
