/*
 * Reacts to the playlist manager's broadcasts. A loaded or expanded playlist is taken from the
 * manager's static current playlist, given the user's saved shuffle and repeat modes, synced to
 * the audio service and shown; if the service was holding the old list, it is restarted with the
 * new one. A failed load falls back to expanding from resources, and the refresh progress stops
 * when expansion finishes or fails with ERROR_EXPANDING. The LOADED branch also writes the list
 * back through savePlaylist and resumes the pause blinker when the service is paused.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Updates the list view when the playlist is loaded or expanded.
 */
public class Audio50554$PlaylistManagerReceiver extends BroadcastReceiver {
  
  final Audio50554 activity;

  public Audio50554$PlaylistManagerReceiver(final Audio50554 activity) {
    super();
    this.activity = activity;
  }
    
  @Override
  public void onReceive(final Context context, final Intent intent) {
    final String action = intent.getAction();
    if ("com.zallevik.freeapps.bestandroidquranforfree.Audio50554.PlaylistManager.broadcast.PLAYLIST_LOADED"
        .equals(action)) {
      // Check the user's playlist selection and the service's playlist
      final boolean playlistInUse = (this.activity.audioService != null && 
          (this.activity.audioService.getPlaylist() == null || 
            this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)));
      final RepeatMode repeatMode = this.activity.getRepeatMode();
      final PlaylistMode playlistMode = this.activity.getPlaylistMode();
      // A null result leaves the current list and indicators untouched.
      final Playlist expandedPlaylist = Audio50554_PlaylistManager.getCurrentPlaylist();
      if (expandedPlaylist != null) {
        this.activity.playlist = expandedPlaylist;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlaylistMode(playlistMode);
        // Update the playlist if the audio service is available
        this.activity.syncServicePlaylist(this.activity.playlist);
        this.activity.updateListView(this.activity.getListView());
        this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
        this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
        // Saving puts this list in the manager's static slot and starts a SAVE.
        this.activity.savePlaylist();
        if (playlistInUse) {
          // If the playlist is being used fire it up again with the modified playlist.
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.applyPlaylist();
        }
        this.activity.updateSeekBar();
        if (this.activity.audioService != null && this.activity.isPlayingPlaylist()) {
          // A paused player gets its blinking time back after the list is replaced.
          if (this.activity.audioService.getState() == PlayerState.Paused) {
            if (this.activity.timeBlinker != null) {
              this.activity.timeBlinker.start();
            }
          }
        }
      }
    } else if ("com.zallevik.freeapps.bestandroidquranforfree.Audio50554.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
        .equals(action)) {
      // With nothing stored to load, the list is rebuilt by expanding it from the resource arrays.
      this.activity.expandPlaylist();

    } else if ("com.zallevik.freeapps.bestandroidquranforfree.Audio50554.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
        .equals(action)) {
      // Check the user's playlist selection and the service's playlist
      final boolean playlistInUse = (this.activity.audioService != null && 
          (this.activity.audioService.getPlaylist() == null || 
            this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)));
      final RepeatMode repeatMode = this.activity.getRepeatMode();
      final PlaylistMode playlistMode = this.activity.getPlaylistMode();
      final Playlist expandedPlaylist = Audio50554_PlaylistManager.getCurrentPlaylist();
      if (expandedPlaylist != null) {
        this.activity.playlist = expandedPlaylist;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlaylistMode(playlistMode);
        // Update the playlist if the audio service is available
        this.activity.syncServicePlaylist(this.activity.playlist);
        this.activity.updateListView(this.activity.getListView());
        this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
        this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
        if (playlistInUse) {
          // If the playlist is being used fire it up again with the modified playlist.
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.applyPlaylist();
        }
      }
      // Stop the progress indicator
      this.activity.hideProgressAction();
      
    } else if ("com.zallevik.freeapps.bestandroidquranforfree.Audio50554.PlaylistManager.broadcast.ERROR"
        .equals(action)) {
      final String stateText = intent.getStringExtra(
        "com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.STATUS");
      if (stateText != null) {
        // valueOf throws for a STATUS string that isn't a PlaylistStatus name; only
        // ERROR_EXPANDING stops the progress.
        final PlaylistStatus playlistStatus = PlaylistStatus.valueOf(stateText);      
        switch (playlistStatus) {
          case ERROR_EXPANDING:
            this.activity.hideProgressAction();
            break;
          default:
            break;
        }
      }
    }
  }
}
