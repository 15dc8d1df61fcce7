/*
 * Mirrors the audio service's broadcasts onto the player activity's views. State changes drive the
 * play and pause buttons, the seek bar, the current-time text and the time blinker. Position
 * updates move the seek bar. Now-playing text and error messages go to the status line. Each
 * branch reads and writes the activity's package-private fields directly, and Audio50558 registers
 * the receiver in onStart and unregisters it in onStop.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio50558$AudioServiceReceiver extends BroadcastReceiver
{
  final Audio50558 activity;

  public Audio50558$AudioServiceReceiver(final Audio50558 act)
  {
    super();
    activity = act;
  }

  @Override
  public void onReceive(final Context context, final Intent intent)
  {
    final String action = intent.getAction();
    // Every action is ignored while the service is missing, while it holds a different playlist,
    // or while the activity has no playlist yet, since isPlaylistActive covers all three.
    if (activity.isPlaylistActive())
    {
      if ("com.zallevik.freeapps.bestandroidquranforfree.broadcast.STATE_CHANGED".equals(action))
      {
        final String stateStr = intent.getStringExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.STATE");
        // Enum.valueOf throws NullPointerException for a missing extra and
        // IllegalArgumentException for a name that is not a PlayerState constant, and neither is
        // caught here.
        PlayerState state = PlayerState.valueOf(stateStr);
        switch (state)
        {
          case Playing:
          {
            activity.updateSeekBar();
            activity.updatePlayPauseButtons(true);
            if (activity.timeBlinker != null && activity.currentTimeView != null)
            {
              activity.timeBlinker.stop();
              activity.currentTimeView.setVisibility(View.VISIBLE);
            }
            break;
          }
          // Paused starts timeBlinker. Playing, Stopped and Preparing stop it and make the
          // current time visible again.
          case Paused:
          {
            activity.updatePlayPauseButtons(false);
            if (activity.timeBlinker != null)
            {
              activity.timeBlinker.start();
            }
            break;
          }
          case Stopped:
          {
            // seekBar may still be null at this point, so it is looked up before being reset to 0.
            if (activity.seekBar == null)
            {
              activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
            }
            if (activity.seekBar != null)
            {
              activity.seekBar.setProgress(0);
            }
            activity.setCurrentTimeText("0:00");
            activity.updatePlayPauseButtons(false);
            if (activity.timeBlinker != null && activity.currentTimeView != null)
            {
              activity.timeBlinker.stop();
              activity.currentTimeView.setVisibility(View.VISIBLE);
            }
            // The status line is cleared on stop except when it already shows the no-track text.
            // That placeholder stays, while a track title or an error message is wiped.
            final String statusText = activity.statusText;
            if (statusText != null)
            {
              final boolean noTrack = statusText.equals(activity.getString(R.string.no_track));
              if (!noTrack)
              {
                activity.setStatusText("");
              }
            }
            break;
          }
          case Preparing:
          {
            // Preparing shows the service's now-playing text at once and resets the time to 0:00.
            // Passing true shows the pause button, because the playlist is known to be active
            // here.
            if (activity.audioService != null)
            {
              activity.setStatusText(activity.audioService.getNowPlayingText());
            }
            activity.updatePlayPauseButtons(true);
            if (activity.timeBlinker != null && activity.currentTimeView != null)
            {
              activity.timeBlinker.stop();
              activity.currentTimeView.setVisibility(View.VISIBLE);
            }
            if (activity.seekBar != null)
            {
              activity.seekBar.setProgress(0);
            }
            activity.setCurrentTimeText("0:00");
            break;
          }
          default:
          {
            break;
          }
        }
        // Rows are redrawn after every state change, whichever state arrived, so the list can
        // reflect the new player state.
        final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
        if (adapter != null)
        {
          adapter.notifyDataSetChanged();
        }
      }
      else if ("com.zallevik.freeapps.bestandroidquranforfree.broadcast.POSITION_CHANGED".equals(action))
      {
        if (activity.seekBar != null)
        {
          // A missing extra counts as position 0, and the same value feeds both the seek bar
          // progress and the formatted time.
          int seekPosition = intent.getIntExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.SEEK_POSITION", 0);
          activity.seekBar.setProgress(seekPosition);
          activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
        }
      }
      else if ("com.zallevik.freeapps.bestandroidquranforfree.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        String nowPlayingText = intent.getStringExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.NOW_PLAYING_TEXT");
        // Example: an empty text shows the no-track string. A real title while the service is
        // stopped is blanked, unless the status already shows no-track, in which case the title
        // replaces it.
        if ((nowPlayingText == null) || (nowPlayingText.length() == 0))
        {
          nowPlayingText = activity.getString(R.string.no_track);
        }
        else if (activity.audioService != null)
        {
          PlayerState playerState = activity.audioService.getState();
          if (playerState == PlayerState.Stopped)
          {
            String statusText = activity.statusText;
            if (statusText != null)
            {
              boolean noTrack = statusText.equals(activity.getString(R.string.no_track));
              if (!noTrack)
              {
                nowPlayingText = "";
              }
            }
          }
        }
        activity.setStatusText(nowPlayingText);
      }
      else if ("com.zallevik.freeapps.bestandroidquranforfree.broadcast.TRACK_CHANGED".equals(action))
      {
      }
      else if ("com.zallevik.freeapps.bestandroidquranforfree.broadcast.ERROR".equals(action))
      {
        // A null message leaves the current status text in place.
        String errorMessage = intent.getStringExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.ERROR_MESSAGE");
        if (errorMessage != null)
        {
          activity.setStatusText(errorMessage);
        }
      }
    }
  }
}
