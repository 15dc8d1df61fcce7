/*
 * Handles metadata extracted for one AudioItem: it removes dialog 3, clears pendingTrackItem and
 * infoTask, fills the track-info fields of the Audio50548 screen, and shows dialog 2. Artist,
 * album and year come from the metadata, or are blanked when it is null. The stream-stats text is
 * always blank, and the scroll offset is reset to 0.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

final class AudioPlayerTrackInfoCallback implements MediaMetadataListener {

	final Audio50548 audio;
	final AudioItem item;
	
	AudioPlayerTrackInfoCallback(Audio50548 audio, AudioItem item) {
		super();
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onMetadataExtracted(MediaMetadata metadata) {
		
		audio.removeDialog(3);
		audio.pendingTrackItem = null;

		// Process metadata and show dialog
		audio.trackInfoTitle = item.getTitle();
		if ( metadata != null ) 
		{
			audio.trackInfoArtist = metadata.getArtist();
			audio.trackInfoAlbum = metadata.getAlbum();
			audio.trackInfoYear = metadata.getYear();
		}
		else 
		{
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.infoScrollY = 0;
		
		// Show dialog
		audio.showingTrackInfo = true;
		audio.infoTask = null;
		audio.showDialog(2);
		Analytics.sendEventToCustomTracker("Audio","Show Track Info","MediaMetadata");
	}
}
