/*
 * Turns the audio service's broadcasts into updates of the activity's player controls, track title
 * and list. Every broadcast is ignored unless isPlayingPlaylist shows the service holds the
 * activity's playlist, so playback of another list leaves this screen alone. A state change sets
 * the play/pause buttons, seek bar, time text and pause blinker, then redraws the list. Position,
 * now-playing text and error broadcasts each update one piece. The activity registers it in
 * onStart and unregisters it in onStop.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Updates the player controls and the list to match the current status of the audio service.
 */
public class Audio50554$AudioServiceReceiver extends BroadcastReceiver {
  
  final Audio50554 activity;

  public Audio50554$AudioServiceReceiver(
    final Audio50554 activity) {
    super();
    this.activity = activity;
  }
  
  @Override
  public void onReceive(final Context context, final Intent intent) {
    final String action = intent.getAction();
    if (this.activity.isPlayingPlaylist()) {
      if ("com.zallevik.freeapps.bestandroidquranforfree.broadcast.STATE_CHANGED".equals(action)) {
        // Update the value of the playback mode display
        final String stateText = intent.getStringExtra(
          "com.zallevik.freeapps.bestandroidquranforfree.extra.STATE");
        // valueOf throws when the STATE extra is missing or isn't a PlayerState name.
        final PlayerState playerState = PlayerState.valueOf(stateText);      
        switch (playerState) {
          case Preparing:
            // Set the track title for when the onscreen display is used
            if (this.activity.audioService != null) {
              this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
            }
            this.activity.updatePlayPauseButtons(true);
            // Stopping the blinker can leave the time view hidden mid-blink, so it is made visible
            // again; the Stopped and Playing cases do the same.
            if (this.activity.timeBlinker != null && this.activity.timeCurrentView != null) {
              this.activity.timeBlinker.stop();
              this.activity.timeCurrentView.setVisibility(View.VISIBLE);
            }
            // Set the time indicators to zero
            if (this.activity.seekBar != null) {
              this.activity.seekBar.setProgress(0);
            }
            this.activity.setCurrentTimeText("0:00");
            break;
          case Stopped:
            // Set the time indicators to zero
            if (this.activity.seekBar == null) {
              this.activity.seekBar = (SeekBar) this.activity.findViewById(R.id.seekbar);
            }
            if (this.activity.seekBar != null) {
              this.activity.seekBar.setProgress(0);
            }
            this.activity.setCurrentTimeText("0:00");
            this.activity.updatePlayPauseButtons(false);
            if (this.activity.timeBlinker != null && this.activity.timeCurrentView != null) {
              this.activity.timeBlinker.stop();
              this.activity.timeCurrentView.setVisibility(View.VISIBLE);
            }
            // The title is wiped on stop unless it already shows no_track; a null title is left as
            // is.
            if (this.activity.statusText != null && 
                !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
              this.activity.setTrackTitle("");
            }
            break;
          case Playing:
            // updateSeekBar reads the new duration and position from the service and, while
            // playing, schedules position updates.
            this.activity.updateSeekBar();
            this.activity.updatePlayPauseButtons(true);
            if (this.activity.timeBlinker != null && this.activity.timeCurrentView != null) {
              this.activity.timeBlinker.stop();
              this.activity.timeCurrentView.setVisibility(View.VISIBLE);
            }
            break;
          case Paused:
            this.activity.updatePlayPauseButtons(false);
            // Paused makes the current time blink until another state stops it.
            if (this.activity.timeBlinker != null) {
              this.activity.timeBlinker.start();
            }
            break;
          default:
            break;
        }
        // Refresh the playlist display
        final BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if ("com.zallevik.freeapps.bestandroidquranforfree.broadcast.POSITION_CHANGED".equals(action)) {
        if (this.activity.seekBar != null) {
          // Position defaults to 0 when the extra is missing; nothing changes before the seek bar
          // has been found.
          final int position = intent.getIntExtra(
            "com.zallevik.freeapps.bestandroidquranforfree.extra.SEEK_POSITION", 0);
          this.activity.seekBar.setProgress(position);
          this.activity.setCurrentTimeText(TimeFormatter.format(position));
        }

      } else if ("com.zallevik.freeapps.bestandroidquranforfree.broadcast.NOW_PLAYING_TEXT_CHANGED"
          .equals(action)) {
        String displayText = intent.getStringExtra(
          "com.zallevik.freeapps.bestandroidquranforfree.extra.NOW_PLAYING_TEXT");
        // Empty or missing text shows no_track. Otherwise, if the service is stopped and the title
        // isn't already no_track, the title is cleared instead of shown.
        if (displayText == null || displayText.length() == 0) {
          displayText = this.activity.getString(R.string.no_track);
        } else {
          if (this.activity.audioService != null) {
            if (this.activity.audioService.getState() == PlayerState.Stopped) {
              if (this.activity.statusText != null && 
                  !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                displayText = ""; // Wipe out any earlier track info
              }  
            }
          }
        }
        this.activity.setTrackTitle(displayText);

      } else if ("com.zallevik.freeapps.bestandroidquranforfree.broadcast.ERROR".equals(action)) {
        final String errorMessage = intent.getStringExtra(
          "com.zallevik.freeapps.bestandroidquranforfree.extra.ERROR_MESSAGE");
        // An error broadcast without a message leaves the title alone.
        if (errorMessage != null) {
          this.activity.setTrackTitle(errorMessage);
        }
      }
    }
  }
}
