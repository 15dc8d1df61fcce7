/*
 * Builds the track info dialog from streaming-server metadata once it has loaded for an item. It
 * closes the loading dialog and clears the pending item. When metadata is present, it appends the
 * current song to the title and builds a five-line statistics block: status, current and unique
 * listeners, peak, maximum and bitrate. Artist, album and year are always blanked. The method then
 * clears the task reference, shows the dialog and logs an analytics event.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

final class TrackInfoDialogListener implements MetadataListener {

    TrackInfoDialogListener(Audio50554 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override // com.zallevik.freeapps.bestandroidquranforfree.MetadataListener
    public final void onMetadataLoaded(MetadataInfo info) {
        activity.removeDialog(Audio50554.TRACK_INFO_LOADING_DIALOG);
        activity.pendingTrackInfoItem = null;
        // The check against MetadataInfo.empty() compares by reference, so only that exact shared
        // instance counts as no data.
        if (info != null && info != MetadataInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (info.getCurrentSong().length() > 0) {
                // Example: title "A" and song "B" give "A", an empty line and then "B", using the
                // platform line separator.
                activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getCurrentSong();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            String status;
            // Any non-zero status counts as online; only 0 gives the offline string.
            if (info.getStatus() != 0) {
                status = activity.getString(R.string.metadata_status_online);
            } else {
                status = activity.getString(R.string.metadata_status_offline);
            }
            // Each statistic is a formatted resource string filled with the metadata's numbers,
            // joined by line separators. The current-listeners line takes two arguments, current
            // and unique counts.
            activity.trackInfoShoutcast = status + lineSeparator + activity.getString(R.string.metadata_current_listeners,
                info.getCurrentListeners(), info.getUniqueListeners()
            ) + lineSeparator + activity.getString(R.string.metadata_peak_listeners,
                info.getPeakListeners()
            ) + lineSeparator + activity.getString(R.string.metadata_max_listeners,
                info.getMaxListeners()
            ) + lineSeparator + activity.getString(R.string.metadata_bitrate,
                info.getBitrate()
            );
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;
        activity.showDialog(Audio50554.TRACK_INFO_DIALOG);
        Analytics.sendEventToCustomTracker("Audio", "Show Track Info", "7.html");
    }

    private final Audio50554 activity;
    private final AudioItem item;
}
