package com.zallevik.freeapps.bestandroidquranforfree;

/**
 * Used when the file cannot be opened. Only the title and subtitle are shown in dialog 2.
 */
final class AssetErrorTrackInfoTask implements Runnable {

    AssetErrorTrackInfoTask(Audio50552 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio50552.access$4400(activity);
        // Unlike the metadata listeners, this runs access$5100 before the fields are filled and
        // the flag is set.
        Audio50552.access$5100(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoSubtitle = item.getSubtitle();
        Audio50552.access$4800(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Analytics.sendEventToCustomTracker("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }

    private final Audio50552 activity;
    private final AudioItem item;
}
