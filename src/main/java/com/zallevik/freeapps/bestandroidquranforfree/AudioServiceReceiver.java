/*
 * Updates the audio activity's title, seek bar, time display and play/pause buttons from the
 * playback service's broadcasts. Each broadcast is ignored unless the service is on the activity's
 * own playlist, so playback of another playlist leaves this screen alone. State changes arrive as
 * PlayerState constant names and drive the blinking time display and a list redraw, while
 * position, now-playing text and error broadcasts each update one view. The activity creates and
 * registers it in onStart and unregisters it in onStop.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class AudioServiceReceiver extends BroadcastReceiver {

  final Audio50548 audio;

  public AudioServiceReceiver(Audio50548 audio) {
    this.audio = audio;
  }

  @Override
  public void onReceive(Context context, Intent intent) {

    String action = intent.getAction();
    if (audio.isPlayingPlaylist()) {
      if ("com.zallevik.freeapps.bestandroidquranforfree.broadcast.STATE_CHANGED".equals(action)) {
        String stateName = intent
            .getStringExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.STATE");

        // PlayerState.valueOf throws for a missing or unknown state name.
        PlayerState state = PlayerState.valueOf(stateName);
        switch (state) {
        // Preparing shows the pause button and resets the display to 0:00 before playback begins.
        case Preparing:

          if (audio.audioService != null) {
            audio.setTrackTitle(audio.audioService.getNowPlayingText());
          }

          audio.updatePlayPauseButtons(true);
          if ((audio.timeBlinker != null)
              && (audio.timeCurrentView != null)) {
            audio.timeBlinker.stop();
            audio.timeCurrentView.setVisibility(View.VISIBLE);
          }
          if (audio.seekBar != null) {
            audio.seekBar.setProgress(0);
          }
          audio.setTimeCurrent("0:00");
          break;

        case Playing:
          audio.updateSeekBar();
          audio.updatePlayPauseButtons(true);
          if ((audio.timeBlinker != null)
              && (audio.timeCurrentView != null)) {
            audio.timeBlinker.stop();
            audio.timeCurrentView.setVisibility(View.VISIBLE);
          }
          break;

        // Paused starts the blink; the other states stop it and make the time view visible again.
        case Paused:
          audio.updatePlayPauseButtons(false);
          if (audio.timeBlinker != null) {
            audio.timeBlinker.start();
          }
          break;

        case Stopped:
          // The seek bar may have been cleared by onStop, so it is looked up again.
          if (audio.seekBar == null) {
            audio.seekBar = (SeekBar) audio
                .findViewById(R.id.seekbar);
          }

          if (audio.seekBar != null) {
            audio.seekBar.setProgress(0);
          }

          audio.setTimeCurrent("0:00");
          audio.updatePlayPauseButtons(false);
          if ((audio.timeBlinker != null)
              && (audio.timeCurrentView != null)) {
            audio.timeBlinker.stop();
            audio.timeCurrentView.setVisibility(View.VISIBLE);
          }

          // On stop, a real title is cleared to empty while the no-track placeholder is kept.
          if ((audio.statusText != null)
              && !audio.statusText.equals(audio
                  .getString(R.string.no_track))) {
            audio.setTrackTitle("");
          }

          break;

        default:
          break;
        }

        // The list is redrawn after every state change so its rows can reflect the new state.
        BaseAdapter adapter = (BaseAdapter) audio
            .getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }

      } else if ("com.zallevik.freeapps.bestandroidquranforfree.broadcast.POSITION_CHANGED"
          .equals(action)) {
        if (audio.seekBar != null) {
          int position = intent.getIntExtra(
              "com.zallevik.freeapps.bestandroidquranforfree.extra.SEEK_POSITION", 0);
          audio.seekBar.setProgress(position);
          audio.setTimeCurrent(TimeFormatter.format(position));
        }
      } else if ("com.zallevik.freeapps.bestandroidquranforfree.broadcast.NOW_PLAYING_TEXT_CHANGED"
          .equals(action)) {
        String nowPlayingText = intent
            .getStringExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.NOW_PLAYING_TEXT");
        // Empty text shows the no-track placeholder; text arriving while the service is stopped
        // blanks the title, unless the title is unset or already the placeholder, in which case
        // the new text is shown.
        if (nowPlayingText == null || nowPlayingText.length() == 0) {
          nowPlayingText = audio.getString(R.string.no_track);
        } else {
          boolean stopped = audio.audioService != null
              && audio.audioService.getState() == PlayerState.Stopped;

          if (stopped && (audio.statusText != null)
              && !audio.statusText.equals(audio
                  .getString(R.string.no_track))) {
            nowPlayingText = "";
          }
        }

        audio.setTrackTitle(nowPlayingText);
      } else if ("com.zallevik.freeapps.bestandroidquranforfree.broadcast.TRACK_CHANGED"
          .equals(action)) {
        // Nothing to do for track changes.
      } else if ("com.zallevik.freeapps.bestandroidquranforfree.broadcast.ERROR".equals(action)) {
        String error = intent
            .getStringExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.ERROR_MESSAGE");
        if (error != null) {
          audio.setTrackTitle(error);
        }
      }
    }

  }

}
