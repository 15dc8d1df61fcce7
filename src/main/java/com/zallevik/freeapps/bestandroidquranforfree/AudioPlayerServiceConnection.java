package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the playback service. On connect it either hands the activity's playlist to the
 * service or adopts the service's one, and only then runs any pending action.
 */
final class AudioPlayerServiceConnection implements ServiceConnection {

	final Audio50548 audio;
	
	AudioPlayerServiceConnection(Audio50548 audio) {
		super();
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder iBinder) 
	{
		// Get service
		audio.audioService = (AudioService) ((ServiceBinder)iBinder).getService();
		audio.serviceBound = true;
		
		// Update the seek bar
		audio.updateSeekBar();
		
		// Puts the screen into the paused state at once if the service is already paused.
		if ( audio.audioService.getState() == PlayerState.Paused ) 
			audio.timeBlinker.start();
		
		if ( audio.playlist != null && audio.audioService != null ) 
		{
			// Get the service's playlist
			Playlist playlist = audio.audioService.getPlaylist();
			
			// Check if service's playlist has any items
			if ( playlist == null || playlist.size() == 0 ) 
			{
				// Set the playlist for the service if it has no items
				audio.audioService.setPlaylist(audio.playlist);
				// An empty or missing service playlist is replaced by the activity's own.
				audio.audioService.applyPlaylist();
				audio.audioService.setDebug(Audio50548.debugMode);
			}
			else if ( audio.playlist.isSamePlaylist(playlist) ) 
			{
				// Use the service's playlist
				audio.playlist = playlist;
				// A compatible, non-empty service playlist wins, so the list being played is kept
				// and the adapter switches to it. An incompatible one is left alone and the
				// activity keeps its own.
				audio.audioService.applyPlaylist();
				audio.audioService.setDebug(Audio50548.debugMode);
				
				// Set the service's playlist as the adapter list
				final PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
				if ( adapter != null ) 
					adapter.setPlaylist(playlist);
			}
		}
		
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
		// Only the flag is cleared. The audioService reference is kept.
		audio.serviceBound = false;
	}

}
