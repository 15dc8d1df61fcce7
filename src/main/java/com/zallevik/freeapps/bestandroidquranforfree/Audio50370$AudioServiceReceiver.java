/*
 * Turns audio service broadcasts into screen updates on the activity it was built with. Each
 * intent is handled only while the activity's playlist is the one the service holds, so broadcasts
 * about some other playlist leave the controls alone. State changes set the play and pause
 * buttons, the seek bar, the elapsed time and the loading blink, then redraw the list. Position
 * changes move the seek bar, and text changes and errors replace the track title. The receiver
 * reads and writes the activity's package-visible fields directly, so it must be built with a live
 * activity.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio50370$AudioServiceReceiver extends BroadcastReceiver
{

    /**
     * Activity whose views and service reference every branch reads and updates; set once in the
     * constructor.
     */
    final Audio50370 activity;

    public Audio50370$AudioServiceReceiver(Audio50370 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Gate for every action below: unless the service holds this activity's playlist, the
        // intent is dropped without any screen change.
        if (activity.isPlayingPlaylist())
        {
            if ("com.zallevik.freeapps.bestandroidquranforfree.broadcast.STATE_CHANGED".equals(action))
            {
                String value = intent.getStringExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.STATE");

                // The STATE extra has to carry the exact name of a PlayerState constant, because
                // valueOf maps the text straight to the enum.
                PlayerState state = PlayerState.valueOf(value);
                switch (state)
                {
                    // Preparing counts as playing for the buttons, and the bar and the elapsed
                    // time restart at zero for the new track. The title is taken from the service
                    // only when one is connected.
                    case Preparing:
                        if (activity.audioService != null){
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.hideLoadingIndicator();
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);

                        activity.setCurrentTime("0:00");
                        break;

                    // On stop the title is blanked unless the stored status text is null or equals
                    // the no-track string, so that placeholder stays on screen.
                    case Stopped:
                        activity.resetSeekBar();
                        activity.updatePlayPauseButtons(false);

                        activity.hideLoadingIndicator();
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;

                    // refreshSeekBar reads the duration and position from the service and, while
                    // it plays, schedules the next update one second later.
                    case Playing:
                        activity.refreshSeekBar();
                        activity.updatePlayPauseButtons(true);
                        activity.hideLoadingIndicator();
                        break;

                    // Paused starts the blinking of the elapsed time; hideLoadingIndicator in the
                    // Preparing, Stopped and Playing cases stops it again.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        activity.showLoadingIndicator();
                        break;

                    default:
                        break;
                }

                // Every state change redraws the rows, so per-row playing marks can follow the new
                // state.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.zallevik.freeapps.bestandroidquranforfree.broadcast.POSITION_CHANGED".equals(action))
            {
                int position;

                if (activity.seekBar != null)
                {
                    // The position extra defaults to 0 when absent. The same value feeds the bar
                    // and, formatted by TimeFormatter, the elapsed-time view.
                    position = intent.getIntExtra(
                            "com.zallevik.freeapps.bestandroidquranforfree.extra.SEEK_POSITION", 0);

                    activity.seekBar.setProgress(position);

                    activity.setCurrentTime(TimeFormatter.format(position));
                }
            }
            else if ("com.zallevik.freeapps.bestandroidquranforfree.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String message = intent.getStringExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows the no-track string. A non-empty text is swapped
                // for an empty title while the service is stopped and the shown status differs
                // from the no-track string, matching the Stopped case above.
                if (message == null || message.length() == 0) {
                    message = activity.getString(R.string.no_track);
                } else if (activity.audioService != null &&
                        activity.audioService.getState() ==
                                PlayerState.Stopped &&
                        activity.statusText != null &&
                        !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    message = "";
                }

                activity.setTrackTitle(message);
            }
            else if ("com.zallevik.freeapps.bestandroidquranforfree.broadcast.TRACK_CHANGED".equals(action))
            {
                // Nothing to do when the track changes.
            }
            else if ("com.zallevik.freeapps.bestandroidquranforfree.broadcast.ERROR".equals(action))
            {
                // Only a present message replaces the title; a missing one leaves the current
                // title as it is.
                String message = intent.getStringExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.ERROR_MESSAGE");
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
