/*
 * Turns user drags on Audio50370's seek bar into seeks on the audio service and updates the time
 * text. Progress changes not made by the user are ignored.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.widget.SeekBar;

final class SeekBarProgressListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    final Audio50370 audio;

    SeekBarProgressListener(Audio50370 activity)
    {
        audio = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if (fromUser && audio.audioService != null)
        {
            // The time text follows the drag even when no playlist is playing; only the seek
            // itself requires isPlayingPlaylist.
            if (audio.isPlayingPlaylist())
                audio.audioService.seekTo(progress);
            audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
