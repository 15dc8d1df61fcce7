/*
 * When the loading dialog is cancelled, cancels any running track-info task, clears infoTask and
 * pendingTrackItem, and removes dialog 3. If infoTask is already null, nothing happens, so dialog
 * 3 is then left as it is.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {

	final Audio50548 audio;
	
	TrackInfoCancelListener(Audio50548 audio) {
		super();
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Cancel the track info task
		if ( audio.infoTask != null ) {
			audio.infoTask.cancel(true);
			audio.infoTask = null;
			audio.pendingTrackItem = null;
			
			audio.removeDialog(3);
		}
	}
}
