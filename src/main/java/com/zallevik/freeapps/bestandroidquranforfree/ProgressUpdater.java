/*
 * Copies the audio service's playback position into the activity's seek bar and time label. While
 * audio plays, it reposts activity.seekUpdater on the seek bar after 1000 ms, so updates repeat
 * once a second until playback stops.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

// Responsible for updating the current audio progress indicators.
final class ProgressUpdater
      implements Runnable
{
   ProgressUpdater(Audio50370 audioActivity)
   {
      activity = audioActivity;
   }
   
   @Override
   public final void run()
   {
      // Does nothing without a service or without a seek bar.
      if (null != activity.audioService)
         if (null != activity.seekBar)
         {
            boolean hasPosition = true;
            // The position serves both as seek bar progress and, through TimeFormatter, as the
            // displayed time.
            int progress = activity.audioService.getPosition();
            // -1 means the service has no valid position.
            if (progress != -1)
               activity.seekBar.setProgress(progress);
            else
               hasPosition = false;
            if (hasPosition)
            {
               String currentPosition = TimeFormatter.format(progress);
               activity.setCurrentTime(currentPosition);
            }
            else
            {
               // Here progress is -1, which ProgressBar clamps to 0, and the label reads 0:00.
               activity.seekBar.setProgress(progress);
               String emptyTime = "0:00";
               activity.setCurrentTime(emptyTime);
            }
            boolean isPlaying = activity.audioService.isPlaying();
            if (isPlaying)
            {
               final long seekDelay = 1000L;
               // The reposted runnable is activity.seekUpdater, not necessarily this object; the
               // loop ends once isPlaying returns false.
               activity.seekBar.postDelayed(activity.seekUpdater, seekDelay);
            }
         }
   }

   final Audio50370 activity;
}
