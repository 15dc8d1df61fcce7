package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio50556PlaybackConnection implements ServiceConnection
{
  final Audio50556 audio;

  Audio50556PlaybackConnection(Audio50556 audio)
  {
    this.audio = audio;
  }

  public final void onServiceConnected(ComponentName className, IBinder service)
  {
    audio.audioService = (AudioService)((ServiceBinder)service).getService();
    // serviceBound is set before onAudioServiceConnected, so that callback already sees the bound
    // state.
    audio.serviceBound = true;
    audio.onAudioServiceConnected();
    Audio50556 receiver = audio;
    Audio50556.access$3900();
    if (audio.audioService.getState() == PlayerState.Paused) {
      Audio50556.access$6400(audio);
    }
    if ((audio.playlist != null) && (audio.audioService != null))
    {
      Playlist servicePlaylist = audio.audioService.getPlaylist();
      if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
      {
        // A non-empty service playlist from the same source replaces the local one and the adapter
        // is pointed at it, so the service's copy stays in use. If it comes from another source,
        // neither playlist changes.
        if (audio.playlist.hasSameSource(servicePlaylist))
        {
          audio.playlist = servicePlaylist;
          audio.audioService.prepare();
          AudioService playbackService = audio.audioService;
          Audio50556 serviceOwner = audio;
          playbackService.configure(Audio50556.access$4600());
          Audio50556 adapterOwner = audio;
          Audio50556.access$4600();
          PlaylistAdapter playlistAdapter = (PlaylistAdapter)audio.getListAdapter();
          if (playlistAdapter != null) {
            playlistAdapter.setPlaylist(servicePlaylist);
          }
        }
      }
      else
      {
        // An empty or missing service playlist is filled from the local one.
        audio.audioService.setPlaylist(audio.playlist);
        audio.audioService.prepare();
        AudioService playbackService = audio.audioService;
        Audio50556 serviceOwner = audio;
        playbackService.configure(Audio50556.access$4600());
      }
      Audio50556 syncOwner = audio;
      Audio50556.access$4600();
      if (audio.needsSync)
      {
        Audio50556.access$7200(audio);
        Audio50556.access$7300(audio);
      }
    }
    Audio50556.access$6700(audio);
  }

  public final void onServiceDisconnected(ComponentName className)
  {
    // Only the flag is cleared; audioService keeps its last reference.
    audio.serviceBound = false;
  }
}
