package com.zallevik.freeapps.bestandroidquranforfree;

/**
 * Fills track info from file tags (artist, album, year) and always clears the stream block before
 * showing dialog 2.
 */
final class MediaMetadataCallback implements MediaMetadataListener {

    MediaMetadataCallback(Audio50552 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataReceived(TrackMetadata metadata) {
        activity.removeDialog(3);
        Audio50552.access$4400(activity);
        activity.trackInfoTitle = item.getTitle();
        // With null metadata the three fields become empty strings, not null.
        if (metadata != null) {
            activity.trackInfoArtist = metadata.getArtist();
            activity.trackInfoAlbum = metadata.getAlbum();
            activity.trackInfoYear = metadata.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoSubtitle = item.getSubtitle();
        Audio50552.access$4800(activity);
        activity.showingTrackInfo = true;
        Audio50552.access$5100(activity);
        activity.showDialog(2);
        // The tracker label tells this path apart from the stream and error paths.
        Analytics.sendEventToCustomTracker("Audio", "Show Track Info", "MediaMetadata");
    }

    private final Audio50552 activity;
    private final AudioItem item;
}
