/*
 * Copies the service playback position onto the Audio50548 seek bar and elapsed-time label. While
 * the service is playing, it reposts audio.seekUpdater one second later, so the updates stop by
 * themselves once playback is paused or stopped.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

final class ProgressUpdater2 implements Runnable {

	final Audio50548 audio;
	
	ProgressUpdater2(Audio50548 audio) {
		super();
		this.audio = audio;
	}

	@Override
	public final void run() 
	{
		if ( audio.audioService != null ) 
		{
			if ( audio.seekBar != null ) 
			{
				int currentPosition = audio.audioService.getPosition();
				if ( currentPosition != -1 ) 
				{
					audio.seekBar.setProgress(currentPosition);
			    	String timeElapsed = TimeFormatter.format(currentPosition);
			    	audio.setTimeCurrent(timeElapsed);
				}
				else 
				{
					// A position of -1 is still passed to setProgress, while the label is forced
					// to 0:00 instead of formatting -1.
					audio.seekBar.setProgress(currentPosition);
					audio.setTimeCurrent("0:00");
				}
				
				// Check if the track is still playing
				if ( audio.audioService.isPlaying() )
				{
	    			// Keep updating
	    			audio.seekBar.postDelayed(audio.seekUpdater, 1000L);
				}
			}
		}
	}
}
