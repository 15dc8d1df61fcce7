/*
 * Fills Audio50505's track-info fields for one streamed item from server metadata, then swaps
 * dialog 3 for dialog 2 and records an analytics event.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

final class StreamMetadataCallback
    implements MetadataListener
{

    final Audio50505 audio;
    final AudioItem item;

    StreamMetadataCallback(Audio50505 activity, AudioItem audioItem)
    {
        audio = activity;
        item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(MetadataInfo info)
    {
        audio.removeDialog(3);
        audio.trackInfoItem = null;
        // Identity comparison with MetadataInfo.empty(): an equal but distinct empty object takes
        // the detailed branch.
        if (info == null || info == MetadataInfo.empty())
        {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        } else
        {
            String separator = System.getProperty("line.separator");
            // A non-empty current song is appended after a blank line, giving "title", separator,
            // separator, "song".
            if (info.getCurrentSong().length() > 0)
                audio.trackInfoTitle = item.getTitle() + separator + separator + info.getCurrentSong();
            else
                audio.trackInfoTitle = item.getTitle();
            String status;
            // Any nonzero status counts as online; only 0 shows offline.
            if (info.getStatus() != 0)
                status = audio.getString(R.string.metadata_status_online);
            else
                status = audio.getString(R.string.metadata_status_offline);
            // Joins five lines with the platform line separator: online status, current and unique
            // listeners, peak listeners, max listeners and bitrate.
            audio.trackInfoShoutcast = status + separator + audio.getString(R.string.metadata_current_listeners,
                info.getCurrentListeners(), info.getUniqueListeners()
            ) + separator + audio.getString(R.string.metadata_peak_listeners,
                info.getPeakListeners()
            ) + separator + audio.getString(R.string.metadata_max_listeners,
                info.getMaxListeners()
            ) + separator + audio.getString(R.string.metadata_bitrate,
                info.getBitrate()
            );
        }
        // Streams never show artist, album or year, and the description comes from the item
        // whatever the metadata holds.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.trackInfoTask = null;
        audio.showDialog(2);
        Analytics.sendEventToCustomTracker("Audio", "Show Track Info", "7.html");
    }
}
