package com.zallevik.freeapps.bestandroidquranforfree;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast. It leaves showingTrackInfo, the info task and the
 * loading state untouched.
 */
final class TrackInfoErrorToast implements Runnable 
{
	final Audio50548 audio;
	
	TrackInfoErrorToast(Audio50548 audio) {
		super();
		this.audio = audio;
	}

	@Override
	public final void run() 
	{
		audio.removeDialog(3);
		
		// If we made it here, we couldn't get the track info
		// Create error message
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
