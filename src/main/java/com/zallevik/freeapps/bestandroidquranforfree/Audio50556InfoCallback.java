/*
 * Receives stream metadata for an item, builds a title and a multi-line status block from it,
 * stores them on the shared audio object and opens dialog 2. The loading dialog 3 and the pending
 * item are cleared first. A null info, or the shared empty instance, yields the plain title and
 * empty status text.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

final class Audio50556InfoCallback implements MetadataListener
{
  final Audio50558 audio;
  final AudioItem item;

  Audio50556InfoCallback(Audio50558 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }

  public final void onMetadataLoaded(MetadataInfo info)
  {
    audio.removeDialog(3);
    audio.pendingTrackInfoItem = null;
    // The empty test compares by reference with MetadataInfo.empty(), so only that exact instance
    // counts as empty.
    if ((info != null) && (info != MetadataInfo.empty()))
    {
      String separator = System.getProperty("line.separator");
      // A non-empty current song follows a blank line: title "A" and song "B" give "A", separator,
      // separator, "B".
      if (info.getCurrentSong().length() > 0) {
        audio.trackInfoTitle = (item.getTitle() + separator + separator + info.getCurrentSong());
      } else {
        audio.trackInfoTitle = item.getTitle();
      }
      // Five lines joined by the system line separator, with none at the end: online or offline by
      // whether status is nonzero, then current and unique listeners, peak, max and bitrate.
      audio.trackInfoShoutcast = new StringBuilder()
          .append(info.getStatus() != 0 ? audio.getString(R.string.metadata_status_online)
          : audio.getString(R.string.metadata_status_offline)).append(separator)
          .append(audio.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners())).append(separator)
          .append(audio.getString(R.string.metadata_peak_listeners, info.getPeakListeners())).append(separator)
          .append(audio.getString(R.string.metadata_max_listeners, info.getMaxListeners())).append(separator)
          .append(audio.getString(R.string.metadata_bitrate, info.getBitrate())).toString();
    }
    else
    {
      audio.trackInfoTitle = item.getTitle();
      audio.trackInfoShoutcast = "";
    }
    // These are always cleared on this path, and the scroll offset resets to the top.
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";
    audio.trackInfoDescription = item.getDescription();
    audio.trackInfoScrollY = 0;
    audio.showingTrackInfo = true;
    // Clearing the task before opening the dialog means a later cancel of dialog 3 finds no task
    // to stop.
    audio.trackInfoTask = null;
    audio.showDialog(2);
    Analytics.sendEventToCustomTracker("Audio", "Show Track Info", "7.html");
  }
}
