/*
 * Lets Audio50505 track its connection to the audio service. On connect it stores the service,
 * marks it bound, refreshes the seek bar and reconciles playlists. On disconnect it only clears
 * the bound flag.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2
    implements ServiceConnection
{

    final Audio50505 audio;

    AudioServiceConnection2(Audio50505 activity)
    {
        audio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        // The cast assumes the binder is a ServiceBinder whose getService returns an AudioService;
        // any other binder throws ClassCastException.
        audio.audioService = (AudioService)((ServiceBinder)binder).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        // If the player is already paused on connect, the blinking paused display starts.
        if (audio.audioService.getState() == PlayerState.Paused)
            audio.loadingIndicator.start();
        if (audio.playlist != null && audio.audioService != null)
        {
            Playlist playlist = audio.audioService.getPlaylist();
            // An absent or empty service playlist receives the activity's playlist. A different
            // non-empty one is left untouched, and nothing is applied.
            if (playlist == null || playlist.size() == 0)
            {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.applyPlaylist();
                audio.audioService.setDebug(Audio50505.debugMode);
            } else
            if (audio.playlist.isSamePlaylist(playlist))
            {
                // When both playlists match, the activity adopts the service's instance and the
                // list adapter is switched to it.
                audio.playlist = playlist;
                audio.audioService.applyPlaylist();
                audio.audioService.setDebug(Audio50505.debugMode);
                PlaylistAdapter playlistAdapter = (PlaylistAdapter)audio.getListAdapter();
                if (playlistAdapter != null)
                    playlistAdapter.setPlaylist(playlist);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // audioService stays assigned after disconnect, so serviceBound is the only sign the
        // connection is gone.
        audio.serviceBound = false;
    }
}
