/*
 * Builds and shows the track info dialog for an item whose file descriptor could not be read,
 * using only the item's own title and description. It runs as a Runnable, so the posting code
 * chooses its thread. It dismisses the loading dialog, blanks the artist, album, year and stream
 * statistics, and resets the saved scroll offset. It then sets showingTrackInfo, opens the info
 * dialog and logs an analytics event tagged as an error case.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

final class AssetErrorTrackInfoTask implements Runnable {

    AssetErrorTrackInfoTask(Audio50554 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(Audio50554.TRACK_INFO_LOADING_DIALOG);
        activity.pendingTrackInfoItem = null;
        // Unlike the metadata listeners, this clears the task before the fields are filled and
        // the flag is set.
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // ScrollToPositionTask scrolls to this offset, so resetting it to 0 opens the new dialog
        // at the top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(Audio50554.TRACK_INFO_DIALOG);
        Analytics.sendEventToCustomTracker("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }

    private final Audio50554 activity;
    private final AudioItem item;
}
