/*
 * Handles stream metadata for one AudioItem on an Audio50548 screen: it removes dialog 3, fills
 * the track-info fields, and shows dialog 2. A null result, or one identical to
 * MetadataInfo.empty(), keeps only the item title and blanks the stream-stats text. Otherwise the
 * title gains the current song as a separate paragraph. The stats text then lists online status,
 * listeners, peak, maximum and bitrate, one per line. Artist, album and year are always blanked,
 * and the scroll offset is reset before the dialog opens.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

/**
 *  Callback used to display metadata from a stream connection.
 */
final class AudioPlayerMetadataCallback implements MetadataListener {

	final Audio50548 audio;
	final AudioItem item;
	
	AudioPlayerMetadataCallback(Audio50548 audio, AudioItem item) {
		super();
		this.audio = audio;
		this.item = item;
	}

	@Override 
	public final void onMetadataLoaded(MetadataInfo metadata) 
	{
		// pendingTrackItem is cleared so the finished request no longer counts as outstanding.
		audio.removeDialog(3);
		audio.pendingTrackItem = null;
		
		// Process metadata and show dialog
		if ( metadata == null || metadata == MetadataInfo.empty() )
		{
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		}
		else
		{
			// Example: title "A" and current song "B" give "A", two line separators, then "B"; an
			// empty song leaves just "A".
			final String lineSeparator = System.getProperty("line.separator");
			
			// Retrieve all available metadata info from stream
			if ( metadata.getCurrentSong().length() > 0 ) 
				audio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getCurrentSong();
			else
				audio.trackInfoTitle = item.getTitle();
			
			final int currentListeners = metadata.getCurrentListeners();
			final String listeners = audio.getString(R.string.metadata_current_listeners, currentListeners, metadata.getUniqueListeners());
			final String peakListeners = audio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners());
			final String maxListeners = audio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners());
			final String currentBitrate = audio.getString(R.string.metadata_bitrate, metadata.getBitrate());
			
			String status;
			// Any nonzero status reads as online; only 0 shows offline.
			if ( metadata.getStatus() != 0 )
			{
				status = audio.getString(R.string.metadata_status_online);
			}
			else
			{
				status = audio.getString(R.string.metadata_status_offline);
			}
			
			// The bitrate line comes last and has no trailing separator.
			final StringBuilder shoutcast = new StringBuilder();
			shoutcast.append(status).append(lineSeparator);
			shoutcast.append(listeners).append(lineSeparator);
			shoutcast.append(peakListeners).append(lineSeparator);
			shoutcast.append(maxListeners).append(lineSeparator);
			shoutcast.append(currentBitrate);
			
			audio.trackInfoShoutcast = shoutcast.toString();
		}
		
		// Assign fixed fields
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDescription();
		// Resetting infoScrollY to 0 means a later scroll to it lands at the top of the info view.
		audio.infoScrollY = 0;
		
		// Show dialog
		audio.showingTrackInfo = true;
		audio.infoTask = null;
		// infoTask is cleared and showingTrackInfo set before showDialog; the dialog click and
		// cancel listeners clear the flag again.
		audio.showDialog(2);
		Analytics.sendEventToCustomTracker("Audio","Show Track Info","7.html");
	}
}
