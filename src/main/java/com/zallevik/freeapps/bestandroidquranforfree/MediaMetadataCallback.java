/*
 * Fills and shows the track info dialog once media metadata extraction for an item finishes. It
 * closes the loading dialog and clears the pending item. It takes the title and description from
 * the item and the artist, album and year from the metadata, using blanks when the metadata is
 * null. It then clears the task reference, sets showingTrackInfo, shows the dialog and logs an
 * analytics event.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

final class MediaMetadataCallback implements MediaMetadataListener {

    MediaMetadataCallback(Audio50554 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataExtracted(MediaMetadata metadata) {
        activity.removeDialog(Audio50554.TRACK_INFO_LOADING_DIALOG);
        activity.pendingTrackInfoItem = null;
        activity.trackInfoTitle = item.getTitle();
        if (metadata != null) {
            activity.trackInfoArtist = metadata.getArtist();
            activity.trackInfoAlbum = metadata.getAlbum();
            activity.trackInfoYear = metadata.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // Stream statistics never apply to extracted file metadata, so this field is always
        // blanked here.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;
        activity.showDialog(Audio50554.TRACK_INFO_DIALOG);
        Analytics.sendEventToCustomTracker("Audio", "Show Track Info", "MediaMetadata");
    }

    private final Audio50554 activity;
    private final AudioItem item;
}
