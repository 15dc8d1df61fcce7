/*
 * Moves the seek bar and current-time label to the audio service's playback position. It does
 * nothing when either the service or the seek bar is missing.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

final class ProgressUpdateTask2 implements Runnable {

    ProgressUpdateTask2(Audio50554 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int progress = activity.audioService.getPosition();
                // A position of -1 shows "0:00" in the label, while the seek bar is still given -1
                // as is.
                if (progress != -1) {
                    activity.seekBar.setProgress(progress);
                    activity.setCurrentTimeText(TimeFormatter.format(progress));
                } else {
                    activity.seekBar.setProgress(progress);
                    activity.setCurrentTimeText("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    // The one-second repost happens only while playing. Once isPlaying returns
                    // false, the updates stop until positionUpdater is posted again.
                    activity.seekBar.postDelayed(activity.positionUpdater, 1000L);
                }
            }
        }
    }

    private final Audio50554 activity;
}
