/*
 * Receives the bound audio service and syncs the activity with it. On connect it stores the
 * service, marks it bound, refreshes the seek bar and starts the time blinker if paused. It then
 * reconciles playlists. An empty or missing service playlist is replaced by the activity's. A
 * matching one is adopted by the activity and its list adapter.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Custom ServiceConnection to the AudioService
 */
final class AudioServiceConnection3 implements ServiceConnection {

    AudioServiceConnection3(Audio50554 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.timeBlinker.start();
        }
        // If the playlists differ, nothing is applied and the service keeps playing its own list.
        if (activity.playlist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.applyPlaylist();
                activity.audioService.setDebug(Audio50554.debugMode);
            } else if (activity.playlist.isSamePlaylist(playlist)) {
                // Adopting the service's instance keeps the activity, adapter and service on one
                // shared playlist object.
                activity.playlist = playlist;
                activity.audioService.applyPlaylist();
                activity.audioService.setDebug(Audio50554.debugMode);
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // audioService is not cleared here, only the bound flag.
        activity.serviceBound = false;
    }

    private final Audio50554 activity;
}
