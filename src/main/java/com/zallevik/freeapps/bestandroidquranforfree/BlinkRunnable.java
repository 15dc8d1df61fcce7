package com.zallevik.freeapps.bestandroidquranforfree;

import android.view.View;

/**
 * Each run flips the elapsed-time view between visible and invisible, using resumeOnStart as the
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
			if ( audio.resumeOnStart )
				audio.timeCurrentView.setVisibility(View.VISIBLE);
			else
				audio.timeCurrentView.setVisibility(View.INVISIBLE);
			audio.resumeOnStart = !audio.resumeOnStart;
		}
	}
}
