package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Custom ServiceConnection to the AudioService
 */
final class AudioServiceConnection3 implements ServiceConnection {

    AudioServiceConnection3(Audio50552 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder; any other binder throws ClassCastException here.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        Audio50552.access$3900();
        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio50552.access$6400(activity);
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            // If the service holds no playlist or an empty one, it adopts the activity's playlist.
            if (playlist == null || playlist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                activity.audioService.setDebug(Audio50552.access$4600());
            } else if (activity.playlist.hasSameSource(playlist)) {
                activity.playlist = playlist;
                activity.audioService.refreshPlaylist();
                activity.audioService.setDebug(Audio50552.access$4600());
                Audio50552.access$4600();
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            Audio50552.access$4600();
            // The sync calls run only while needsPlaylistSync is set and a playlist exists.
            if (activity.needsPlaylistSync) {
                Audio50552.access$7200(activity);
                Audio50552.access$7300(activity);
            }
        }
        // Runs on every connect, with or without a playlist.
        Audio50552.access$6700(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService still points to the disconnected service.
        activity.serviceBound = false;
    }

    private final Audio50552 activity;
}
