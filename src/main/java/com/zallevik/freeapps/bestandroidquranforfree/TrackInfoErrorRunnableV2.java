/*
 * Fallback for Audio50505 when track info cannot be read. It removes dialog 3, clears the item and
 * task, and keeps only title and description with other fields blank. It then scrolls to the top,
 * opens dialog 2 and logs an error analytics event.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

final class TrackInfoErrorRunnableV2
    implements Runnable
{

    final Audio50505 audio;
    final AudioItem item;

    TrackInfoErrorRunnableV2(Audio50505 activity, AudioItem audioItem)
    {
        audio = activity;
        item = audioItem;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        audio.trackInfoItem = null;
        audio.trackInfoTask = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Analytics.sendEventToCustomTracker("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
