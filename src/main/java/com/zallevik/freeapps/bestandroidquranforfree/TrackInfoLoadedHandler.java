/*
 * Receives metadata extracted for one item and shows it in Audio50370's track-info dialog after
 * closing the loading dialog. The fields are filled first, so the dialog reads them when it opens.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

final class TrackInfoLoadedHandler
    implements MediaMetadataListener
{

    final Audio50370 audio;
    final AudioItem item;

    TrackInfoLoadedHandler(Audio50370 activity, AudioItem audioItem)
    {
        audio = activity;
        item = audioItem;
    }

    @Override
    public final void onMetadataExtracted(MediaMetadata metadata)
    {
        audio.removeDialog(Audio50370.DLG_GET_TRACK_INFO);
        audio.pendingTrackInfoItem = null;
        audio.trackInfoTitle = item.getTitle();
        // Null metadata gives blank artist, album and year; the title and description always come
        // from the item.
        if (metadata != null)
        {
            audio.trackInfoArtist = metadata.getArtist();
            audio.trackInfoAlbum = metadata.getAlbum();
            audio.trackInfoYear = metadata.getYear();
        } else
        {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // Resetting to 0 makes ScrollToPositionRunnable open the new dialog at the top instead of
        // at an earlier item's offset.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        // Clearing the task marks the lookup finished, so a later cancel listener finds no task
        // and does nothing.
        audio.trackInfoTask = null;
        audio.showDialog(Audio50370.DLG_TRACK_INFO);
        Analytics.sendEventToCustomTracker("Audio", "Show Track Info", "MediaMetadata");
    }
}
