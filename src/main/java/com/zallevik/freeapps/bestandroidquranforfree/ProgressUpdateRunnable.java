/*
 * Copies the audio service's position into Audio50505's seek bar and elapsed-time text. While the
 * service is playing, it reposts audio.progressUpdater one second later, so updates repeat each
 * second until playback stops.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

final class ProgressUpdateRunnable
    implements Runnable
{

    final Audio50505 audio;

    ProgressUpdateRunnable(Audio50505 activity)
    {
        audio = activity;
    }

    @Override
    public final void run()
    {
        if (audio.audioService != null)
        {
            if (audio.seekBar != null)
            {
                int position = audio.audioService.getPosition();
                // A position of -1 is still passed to the seek bar, but the time text shows 0:00
                // instead of a formatted value.
                if (position != -1)
                {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime(TimeFormatter.format(position));
                } else
                {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime("0:00");
                }
                if (audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
            }
        }
    }
}
