/*
 * Binds Audio50370 to its AudioService. On connect it stores the service, marks it bound,
 * refreshes the seek bar and reconciles the activity's playlist with the one the service already
 * holds. On disconnect it only clears the bound flag.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Tracks connection status to the audio service.
final class AudioServiceConnection implements ServiceConnection {
   final Audio50370 activity;

   AudioServiceConnection(Audio50370 audioActivity) {
      activity = audioActivity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder serviceBinder) {
      // The binder must be a ServiceBinder wrapping an AudioService; anything else fails the cast.
      activity.audioService = (AudioService) ((ServiceBinder) serviceBinder).getService();
      activity.serviceBound = true;
      activity.refreshSeekBar();
      // A paused service puts the screen into its paused display at once.
      if (activity.audioService.getState() == PlayerState.Paused)
         activity.showLoadingIndicator();
      if (activity.playlist != null && activity.audioService != null) {
         Playlist servicePlaylist = activity.audioService.getPlaylist();
         if (servicePlaylist != null && servicePlaylist.size() != 0) {
            // A non-empty service playlist is adopted, and shown in the list adapter, only when it
            // matches the activity's playlist; if they differ, neither side changes.
            if (activity.playlist.isSamePlaylist(servicePlaylist)) {
               activity.playlist = servicePlaylist;
               activity.audioService.applyPlaylist();
               activity.audioService.setDebug(Audio50370.debugMode);
               PlaylistAdapter playlistAdapter = (PlaylistAdapter) activity
                     .getListAdapter();
               if (playlistAdapter != null)
                  playlistAdapter.setPlaylist(servicePlaylist);
            }
         }
         else {
            // A null or empty service playlist is replaced by the activity's playlist, which is
            // then applied with the activity's debug setting.
            activity.audioService.setPlaylist(activity.playlist);
            activity.audioService.applyPlaylist();
            activity.audioService.setDebug(Audio50370.debugMode);
         }
      }
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      activity.serviceBound =  false;
   }
}
