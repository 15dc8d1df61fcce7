/*
 * Turns user drags on the seek bar into seeks and keeps the time label in step.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.widget.SeekBar;

final class SeekBarListener implements android.widget.SeekBar.OnSeekBarChangeListener {

    SeekBarListener(Audio50554 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress calls, such as those from ProgressUpdateTask, arrive with
        // fromUser false and are ignored.
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            // The label is updated even when no seek was sent, so it can show a position the
            // player never moved to.
            activity.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }

    private final Audio50554 activity;
}
