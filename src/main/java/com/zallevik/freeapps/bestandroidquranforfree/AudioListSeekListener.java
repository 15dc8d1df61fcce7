/*
 * Turns user drags on an Audio50505 seek bar into playback seeks and an elapsed-time label. The
 * fromUser test ignores progress changes made in code, and nothing happens until audioService is
 * bound. Seeking applies only while a playlist is playing, but the label updates either way.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.widget.SeekBar;

final class AudioListSeekListener implements SeekBar.OnSeekBarChangeListener
{
	final Audio50505 audio;
	
	AudioListSeekListener (Audio50505 audio) {
		super();
		this.audio = audio;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
	{
		if ( fromUser && audio.audioService != null ) 
		{
			// Seek on playlist
			if ( audio.isPlayingPlaylist() )
			{
				// Set the media player progress
				audio.audioService.seekTo(progress);
			}
			
			// Display the time elapsed
    		String timeElapsed = TimeFormatter.format(progress);
    		audio.setCurrentTime(timeElapsed);
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {}
}
