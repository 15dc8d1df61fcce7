/*
 * Clears showingTrackInfo when any button of its dialog is pressed; which button it was is
 * ignored.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {

	final Audio50548 audio;
	
	DialogClickListener(Audio50548 audio) {
		super();
		this.audio = audio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) 
	{
		audio.showingTrackInfo = false;
	}
}
