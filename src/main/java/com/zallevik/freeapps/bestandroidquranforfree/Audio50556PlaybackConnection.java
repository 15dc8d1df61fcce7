/*
 * Handles binding to the playback service. It stores the service on the shared audio object,
 * refreshes the seek bar and starts the time blinker when the player is paused. It then reconciles
 * playlists. If the service holds a non-empty playlist matching the activity's, the activity and
 * its adapter adopt the service's instance. If the service holds none or an empty one, the
 * activity's playlist is pushed to it.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio50556PlaybackConnection implements ServiceConnection
{
  final Audio50558 audio;

  Audio50556PlaybackConnection(Audio50558 audio)
  {
    this.audio = audio;
  }

  public final void onServiceConnected(ComponentName className, IBinder service)
  {
    audio.audioService = (AudioService)((ServiceBinder)service).getService();
    audio.serviceBound = true;
    audio.updateSeekBar();
    if (audio.audioService.getState() == PlayerState.Paused) {
      audio.timeBlinker.start();
    }
    if ((audio.playlist != null) && (audio.audioService != null))
    {
      Playlist servicePlaylist = audio.audioService.getPlaylist();
      // When the service holds a different non-empty playlist, neither side changes and
      // applyPlaylist is not called.
      if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
      {
        if (audio.playlist.isSamePlaylist(servicePlaylist))
        {
          // Adopting the service's instance leaves activity, adapter and service referring to one
          // playlist object.
          audio.playlist = servicePlaylist;
          audio.audioService.applyPlaylist();
          audio.audioService.setDebug(Audio50558.debugMode);
          PlaylistAdapter playlistAdapter = (PlaylistAdapter)audio.getListAdapter();
          if (playlistAdapter != null) {
            playlistAdapter.setPlaylist(servicePlaylist);
          }
        }
      }
      else
      {
        audio.audioService.setPlaylist(audio.playlist);
        audio.audioService.applyPlaylist();
        audio.audioService.setDebug(Audio50558.debugMode);
      }
    }
  }

  public final void onServiceDisconnected(ComponentName className)
  {
    // Only the flag is cleared; audioService keeps its reference.
    audio.serviceBound = false;
  }
}
