package com.zallevik.freeapps.bestandroidquranforfree;

import android.view.View;

/**
 * Each run flips the elapsed-time view between visible and invisible, using blinkVisible as the
 * toggle.
 */
final class BlinkRunnable implements Runnable {
	
	final Audio50548 audio;
	
	BlinkRunnable(Audio50548 audio) {
		super();
		this.audio = audio;
	}

	@Override
	public final void run() 
	{
		if ( audio.timeCurrentView != null )
		{
			if ( audio.blinkVisible )
				audio.timeCurrentView.setVisibility(View.VISIBLE);
			else
				audio.timeCurrentView.setVisibility(View.INVISIBLE);
			audio.blinkVisible = !audio.blinkVisible;
		}
	}
}
