/*
 * Receives metadata extracted for one item, removes dialog 3 and opens dialog 2 with the values
 * filled in. It also clears the pending item and task and logs an analytics event.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

final class TrackInfoLoadedHandlerV2
    implements MediaMetadataListener
{

    final Audio50505 audio;
    final AudioItem item;

    TrackInfoLoadedHandlerV2(Audio50505 activity, AudioItem audioItem)
    {
        audio = activity;
        item = audioItem;
    }

    @Override
    public final void onMetadataExtracted(MediaMetadata metadata)
    {
        audio.removeDialog(3);
        audio.trackInfoItem = null;
        audio.trackInfoTitle = item.getTitle();
        // Without metadata, artist, album and year are blanked; the title and description come
        // from the item either way.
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
        // A zero offset makes the dialog start at the top rather than where the previous item was
        // scrolled.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.trackInfoTask = null;
        audio.showDialog(2);
        Analytics.sendEventToCustomTracker("Audio", "Show Track Info", "MediaMetadata");
    }
}
