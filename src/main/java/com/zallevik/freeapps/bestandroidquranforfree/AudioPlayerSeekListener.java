/*
 * Turns user drags on an Audio50548 seek bar into seeks and an elapsed-time label.
 * ProgressUpdater2 moves the bar with setProgress, which reports fromUser as false, so periodic
 * updates never trigger a seek back. Seeking needs a bound service and a playing playlist.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.widget.SeekBar;

final class AudioPlayerSeekListener implements SeekBar.OnSeekBarChangeListener {

	final Audio50548 audio;
	
	AudioPlayerSeekListener(Audio50548 audio) {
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
				audio.audioService.seekTo(progress);
			
			// Display the time elapsed
    		final String timeElapsed = TimeFormatter.format(progress);
    		audio.setTimeCurrent(timeElapsed);
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {}
}
