/*
 * Receives loaded stream metadata for one AudioItem, fills the activity's track-info fields from
 * it and opens the track-info dialog. With usable metadata, the title gains the current song and a
 * multi-line listener and bitrate summary is built; otherwise only the item's own title and
 * description are used. The loading dialog and the pending item are cleared first, and a
 * custom-tracker event is sent last.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

// Callback that shows track information once the stream metadata is loaded.
final class TrackInfoCallback implements MetadataListener {
   final Audio50370 audioActivity;

   final AudioItem item;

   TrackInfoCallback(Audio50370 activity, AudioItem trackItem) {
      audioActivity = activity;
      item = trackItem;
   }

   @Override
   public final void onMetadataLoaded(MetadataInfo metaInfo) {
      audioActivity.removeDialog(Audio50370.DLG_GET_TRACK_INFO);
      audioActivity.pendingTrackInfoItem = null;
      // Show the metadata, even if it fails
      boolean metaFound = metaInfo != null && metaInfo != MetadataInfo.empty();
      if (metaFound) {
         String spacing = System.getProperty("line.separator");
         if (metaInfo.getCurrentSong().length() > 0) {
            // For example, title "A" and song "B" give "A", a blank line, then "B" when the
            // separator is \n; an empty song leaves just the title.
            audioActivity.trackInfoTitle = item.getTitle() + spacing + spacing
                  + metaInfo.getCurrentSong();
         }
         else
            audioActivity.trackInfoTitle = item.getTitle();

         // Construct shoutcast metadata string if available
         String statusString = metaInfo.getStatus() != 0 ? audioActivity.getString(R.string.metadata_status_online)
               : audioActivity.getString(R.string.metadata_status_offline);
         StringBuilder metaStringBuilder = new StringBuilder();
         // A non-zero status reads as online. The summary has five lines (status, current and
         // unique listeners, peak, max, then bitrate), joined by the line separator with none at
         // the end.
         metaStringBuilder.append(statusString).append(spacing).append(
               audioActivity.getString(R.string.metadata_current_listeners,
                     metaInfo.getCurrentListeners(),                  
                     metaInfo.getUniqueListeners())).append(spacing)
               .append(audioActivity.getString(R.string.metadata_peak_listeners,
                     metaInfo.getPeakListeners())).append(spacing).append(
                           audioActivity.getString(R.string.metadata_max_listeners,
                     metaInfo.getMaxListeners())).append(spacing).append(
                           audioActivity.getString(R.string.metadata_bitrate,
                     metaInfo.getBitrate()));
         audioActivity.trackInfoShoutcast = metaStringBuilder.toString();
      } else {
         // Show information the track knows about itself
         audioActivity.trackInfoTitle = item.getTitle();
         audioActivity.trackInfoShoutcast = "";
      }
      // Show everything we know about the track
      audioActivity.trackInfoArtist = "";
      // Album and year, like artist above, are always blanked; only the description comes from the
      // item.
      audioActivity.trackInfoAlbum = "";
      audioActivity.trackInfoYear = "";
      audioActivity.trackInfoDescription = item.getDescription();
      // The dialog opens scrolled to the top.
      audioActivity.trackInfoScrollY = 0;
      // Show track information
      audioActivity.showingTrackInfo = true;
      // The finished task is dropped before the dialog is shown.
      audioActivity.trackInfoTask = null;
      audioActivity.showDialog(Audio50370.DLG_TRACK_INFO);
      // Skipped unless the custom tracker is enabled and not stubbed.
      Analytics.sendEventToCustomTracker("Audio", "Show Track Info", "7.html");
   }
}
