/*
 * Reacts to the playlist manager's broadcasts for the player activity. A loaded or expanded
 * playlist is taken from the manager's static current-playlist slot and given the repeat and
 * shuffle modes stored in preferences. It is then handed to the service and shown in the list. A
 * missing saved playlist triggers an expansion from resources instead. The loaded path also saves
 * the playlist and restarts the time blinker when the service is paused on it, and the expanded
 * path hides the refresh progress.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio50558$PlaylistManagerReceiver extends BroadcastReceiver
{
  final Audio50558 activity;

  public Audio50558$PlaylistManagerReceiver(final Audio50558 act)
  {
    super();
    activity = act;
  }
  @Override
  public void onReceive(final Context context, final Intent intent)
  {
    final String action = intent.getAction();
    if ("com.zallevik.freeapps.bestandroidquranforfree.Audio50558.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    {
      // Computed before activity.playlist is replaced. It is true when the service exists and
      // either has no playlist or holds the same playlist as the old one, and then the new list is
      // pushed to the service again after syncServicePlaylist.
      boolean isAudioServicePlaying = !(activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
      // The modes come from preferences, not from the new playlist, so the user's choices survive
      // a reload.
      final RepeatMode repeatMode = activity.getRepeatMode();
      final PlaylistMode playlistMode = activity.getPlaylistMode();
      final Playlist newPlaylist = Audio50558_PlaylistManager.getCurrentPlaylist();
      if (newPlaylist != null)
      {
        activity.playlist = newPlaylist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlaylistMode(playlistMode);
        activity.syncServicePlaylist(activity.playlist);
        activity.refreshList(activity.getListView());
        activity.updateShuffleIcon(activity.getPlaylistMode());
        activity.updateRepeatIcon(activity.getRepeatMode());
        activity.savePlaylist();
        if (isAudioServicePlaying)
        {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.applyPlaylist();
        }
        activity.updateSeekBar();
        if (activity.audioService != null && activity.isPlaylistActive() && activity.audioService.getState() == PlayerState.Paused)
        {
          if (activity.timeBlinker != null)
          {
            activity.timeBlinker.start();
          }
        }
      }
    }
    else if ("com.zallevik.freeapps.bestandroidquranforfree.Audio50558.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    {
      // The expand request started here answers later as PLAYLIST_EXPANDED or as an ERROR
      // broadcast.
      activity.expandPlaylist();
    }
    else if ("com.zallevik.freeapps.bestandroidquranforfree.Audio50558.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    {
      boolean isAudioServicePlaying = !(activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
      final RepeatMode repeatMode = activity.getRepeatMode();
      final PlaylistMode playlistMode = activity.getPlaylistMode();
      final Playlist newPlaylist = Audio50558_PlaylistManager.getCurrentPlaylist();
      if (newPlaylist != null)
      {
        activity.playlist = newPlaylist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlaylistMode(playlistMode);
        activity.syncServicePlaylist(activity.playlist);
        activity.refreshList(activity.getListView());
        activity.updateShuffleIcon(activity.getPlaylistMode());
        activity.updateRepeatIcon(activity.getRepeatMode());
        if (isAudioServicePlaying)
        {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.applyPlaylist();
        }
      }
      // Progress is hidden even when the manager has no current playlist.
      activity.hideRefreshProgress();
    }
    else if ("com.zallevik.freeapps.bestandroidquranforfree.Audio50558.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
    {
    }
    else if ("com.zallevik.freeapps.bestandroidquranforfree.Audio50558.PlaylistManager.broadcast.ERROR".equals(action))
    {
      String statusStr = intent.getStringExtra("com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.STATUS");
      if (statusStr != null)
      {
        // valueOf throws on a name outside PlaylistStatus. Only ERROR_EXPANDING has an action, so
        // other error statuses leave the progress indicator as it is.
        PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
        switch (status)
        {
          case ERROR_EXPANDING:
          {
            activity.hideRefreshProgress();
          }
        }
      }
    }
  }
}
