/*
 * Clears showingTrackInfo when the dialog it is attached to is cancelled, so the flag is false
 * again once that dialog is gone.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

	final Audio50548 audio;
	
	DialogCancelListener(Audio50548 audio) {
		super();
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) 
	{
		audio.showingTrackInfo = false;
	}
}
