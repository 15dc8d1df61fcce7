/*
 * Applies results from the playlist manager service to the activity. When a playlist is loaded or
 * expanded, the manager's current playlist replaces the activity's one, takes the stored repeat
 * and shuffle modes, is synced with the service's current track and is shown in the list. The
 * loaded case also asks the manager to save it again. A missing saved playlist starts an
 * expansion, and an expansion result or expansion error hides the refresh progress.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio50370$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio50370 activity;

    public Audio50370$PlaylistManagerReceiver(Audio50370 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.zallevik.freeapps.bestandroidquranforfree.Audio50370.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Worked out before the swap: true when the service has no playlist or holds this
            // activity's one, and only then is the new playlist handed to the service below.
            boolean wasPlaying = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                            activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // Modes come from the stored preferences before the swap and are put on the new
            // playlist, so a loaded playlist keeps the user's shuffle and repeat choice.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist loaded = Audio50370_PlaylistManager.getCurrentPlaylist();
            if (loaded != null)
            {
                activity.playlist = loaded;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                // syncPlaylist moves the service's current track onto the new playlist and passes
                // it to the service, unless the service holds a different playlist.
                activity.syncPlaylist(activity.playlist);

                // Update the adapter and restore the list position.
                activity.restoreListPosition(activity.getListView());

                activity.refreshModeIndicators();

                // Only the loaded case saves here; expandPlaylist already sends
                // SAVE_AFTER_EXPANDING with its request.
                activity.savePlaylist();

                if (wasPlaying)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.applyPlaylist();
                }

                activity.refreshSeekBar();

                // While this playlist is paused in the service, the elapsed time keeps blinking
                // after the reload.
                if (activity.audioService != null &&
                        activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
                    activity.showLoadingIndicator();
                }
            }
        }
        else if ("com.zallevik.freeapps.bestandroidquranforfree.Audio50370.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // With no saved playlist, a new one is requested from the resource arrays through an
            // expansion.
            activity.expandPlaylist();
        }
        else if ("com.zallevik.freeapps.bestandroidquranforfree.Audio50370.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // Same check as the loaded case, taken before the expanded playlist replaces the
            // activity's one.
            boolean wasPlaying = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                            activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist expanded = Audio50370_PlaylistManager.getCurrentPlaylist();
            if (expanded != null)
            {
                activity.playlist = expanded;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                activity.syncPlaylist(activity.playlist);

                // Update the adapter and restore the list position.
                activity.restoreListPosition(activity.getListView());
                activity.refreshModeIndicators();

                if (wasPlaying)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.applyPlaylist();
                }
            }

            // Runs even when no playlist came back, so the refresh spinner is removed after each
            // expansion result.
            activity.hideProgressAction();
        }
        else if (!"com.zallevik.freeapps.bestandroidquranforfree.Audio50370.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
            if ("com.zallevik.freeapps.bestandroidquranforfree.Audio50370.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String value = intent.getStringExtra("com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.STATUS");
                if (value != null)
                {
                    // The STATUS extra must name a PlaylistStatus constant. Only ERROR_EXPANDING
                    // needs an answer, since the progress action is shown for expansions.
                    PlaylistStatus status = PlaylistStatus.valueOf(value);
                    switch (status)
                    {
                        case ERROR_EXPANDING:
                            activity.hideProgressAction();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
