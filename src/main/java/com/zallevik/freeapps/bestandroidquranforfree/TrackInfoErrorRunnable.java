/*
 * Fallback when track info cannot be read. It closes the loading dialog, clears the pending item
 * and task, and fills the fields with only the item's title and description. It then resets the
 * scroll to the top, opens the track-info dialog and logs an error analytics event.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

final class TrackInfoErrorRunnable
    implements Runnable
{

    final Audio50370 audio;
    final AudioItem item;

    TrackInfoErrorRunnable(Audio50370 activity, AudioItem audioItem)
    {
        audio = activity;
        item = audioItem;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(Audio50370.DLG_GET_TRACK_INFO);
        audio.pendingTrackInfoItem = null;
        audio.trackInfoTask = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(Audio50370.DLG_TRACK_INFO);
        Analytics.sendEventToCustomTracker("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
