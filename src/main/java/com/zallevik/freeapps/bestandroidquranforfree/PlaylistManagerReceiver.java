/*
 * Applies playlist manager results to the audio activity: a loaded or expanded playlist replaces
 * the activity's, takes the stored repeat and shuffle modes, is handed to the playback service and
 * is shown. A failed load falls back to expanding from resources, and an expanding error only
 * hides the refresh progress. syncPlaylist is computed before the swap, comparing the service's
 * playlist with the old one, and decides whether the service is given the new playlist a second
 * time after applyPlaylist.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver extends BroadcastReceiver {

  final Audio50548 audio;

  public PlaylistManagerReceiver(Audio50548 audio) {
    this.audio = audio;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // For example, a service holding no playlist gives true, a service on another playlist gives
    // false, and no service gives false.
    boolean syncPlaylist = (audio.audioService != null)
        && ((audio.audioService.getPlaylist() == null) || audio.audioService
            .getPlaylist().isSamePlaylist(audio.playlist));
    if ("com.zallevik.freeapps.bestandroidquranforfree.Audio50548.PlaylistManager.broadcast.PLAYLIST_LOADED"
        .equals(action)) {
      // Modes are read from preferences before the swap so the new playlist keeps the stored
      // choices.
      RepeatMode repeatMode = audio.getRepeatMode();
      PlaylistMode shuffleMode = audio.getPlaylistMode();
      Playlist newPlaylist = Audio50548_PlaylistManager
          .getCurrentPlaylist();
      if (newPlaylist != null) {
        audio.playlist = newPlaylist;
        audio.playlist.setRepeatMode(repeatMode);
        audio.playlist.setPlaylistMode(shuffleMode);
        applyPlaylist(audio.playlist);
        audio.updateList(audio.getListView());
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
        // A loaded playlist is written back at once; an expanded one is not, because
        // expandPlaylist's request already sets SAVE_AFTER_EXPANDING.
        audio.savePlaylist();
        if (syncPlaylist) {
          audio.audioService.setPlaylist(audio.playlist);
          audio.audioService.applyPlaylist();
        }
        // After the refresh, a paused service on this playlist restarts the blinking time.
        audio.updateSeekBar();
        if (audio.audioService != null
            && audio.isPlayingPlaylist()) {
          PlayerState state = audio.audioService.getState();
          if (state == PlayerState.Paused) {
            if (audio.timeBlinker != null) {
              audio.timeBlinker.start();
            }
          }
        }
      }
    } else if ("com.zallevik.freeapps.bestandroidquranforfree.Audio50548.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
        .equals(action)) {
      audio.expandPlaylist();
    } else if ("com.zallevik.freeapps.bestandroidquranforfree.Audio50548.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
        .equals(action)) {
      RepeatMode repeatMode = audio.getRepeatMode();
      PlaylistMode shuffleMode = audio.getPlaylistMode();
      Playlist newPlaylist = Audio50548_PlaylistManager
          .getCurrentPlaylist();
      if (newPlaylist != null) {
        audio.playlist = newPlaylist;
        audio.playlist.setRepeatMode(repeatMode);
        audio.playlist.setPlaylistMode(shuffleMode);
        applyPlaylist(audio.playlist);
        audio.updateList(audio.getListView());
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
        if (syncPlaylist) {
          audio.audioService.setPlaylist(audio.playlist);
          audio.audioService.applyPlaylist();
        }
      }
      // Progress is hidden even when no playlist came back.
      audio.hideRefreshProgress();
    } else if ("com.zallevik.freeapps.bestandroidquranforfree.Audio50548.PlaylistManager.broadcast.PLAYLIST_SAVED"
        .equals(action)) {
      // Nothing to do once the playlist is saved.
    } else if ("com.zallevik.freeapps.bestandroidquranforfree.Audio50548.PlaylistManager.broadcast.ERROR"
        .equals(action)) {
      String statusText = intent
          .getStringExtra("com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.STATUS");
      // Only ERROR_EXPANDING has an effect; valueOf throws on an unknown status name.
      if (statusText != null) {
        PlaylistStatus status = PlaylistStatus
            .valueOf(statusText);
        switch (status) {
        case ERROR_EXPANDING:
          audio.hideRefreshProgress();
          break;
        default:
          break;
        }
      }

    }
  }

  /**
   * Callers have already set audio.playlist to newPlaylist. If the service's playlist is neither
   * identical to it nor the same playlist, the service is left untouched. If it is the same
   * playlist but not identical, the service's current track is found in the new playlist, first
   * by item and then by URI. In every case that continues, the player state is copied and the
   * service gets the new playlist.
   */
  private void applyPlaylist(Playlist newPlaylist) {
    if (audio.audioService != null && newPlaylist != null) {
      Playlist servicePlaylist = audio.audioService.getPlaylist();
      if (servicePlaylist != null) {
        if (!servicePlaylist.isIdenticalTo(audio.playlist)) {
          if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
            return;
          }
          int currentTrack = servicePlaylist.getCurrentIndex();
          // The service's index is trusted only while it still points at the item the service is
          // playing; otherwise the new playlist is searched.
          if (currentTrack == -1
              || !AudioItem.areSame(
                  servicePlaylist.getItem(currentTrack),
                  audio.audioService.getCurrentItem())) {
            currentTrack = -1;
            AudioItem currentItem = audio.audioService
                .getCurrentItem();
            if (currentItem != null) {
              int index = newPlaylist.indexOf(currentItem);
              if (index == -1) {
                index = newPlaylist.indexOfUri(currentItem
                    .getUri());
              }
              currentTrack = index;
            }
          }
          // A result of -1 or outside the playlist leaves the new playlist's own current index.
          if (newPlaylist.isValidIndex(currentTrack)) {
            newPlaylist.setCurrentIndex(currentTrack);
          }
        }
        newPlaylist
            .setPlayerState(audio.audioService.getState());
      }
      audio.audioService.setPlaylist(newPlaylist);
      audio.audioService.applyPlaylist();
    }
  }

}
