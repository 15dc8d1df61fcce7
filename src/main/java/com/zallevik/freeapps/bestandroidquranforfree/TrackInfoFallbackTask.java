/*
 * Shows dialog 2 with only the item's title and description, for when richer track info is
 * unavailable. It removes dialog 3, clears pendingTrackItem and infoTask, blanks artist, album,
 * year and stream-stats text, and resets the scroll offset to 0. The analytics event labels this
 * path as an error.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

final class TrackInfoFallbackTask implements Runnable
{
	final Audio50548 audio;
	final AudioItem item;
	
	TrackInfoFallbackTask(Audio50548 audio, AudioItem item) {
		super();
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void run() 
	{
		audio.removeDialog(3);
		audio.pendingTrackItem = null;
		
		audio.infoTask = null;
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.infoScrollY = 0;
		
		// Show dialog
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		Analytics.sendEventToCustomTracker("Audio","Show Track Info","Error (AssetFileDescriptor)");
	}
}
