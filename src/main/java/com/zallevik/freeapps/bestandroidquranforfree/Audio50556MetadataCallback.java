/*
 * Receives extracted tag metadata for an item, stores title, artist, album and year on the shared
 * audio object and opens dialog 2 after closing dialog 3.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

final class Audio50556MetadataCallback implements MediaMetadataListener
{
  final Audio50558 audio;
  final AudioItem item;

  Audio50556MetadataCallback(Audio50558 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }

  public final void onMetadataExtracted(MediaMetadata metadata)
  {
    audio.removeDialog(3);
    audio.pendingTrackInfoItem = null;
    audio.trackInfoTitle = item.getTitle();
    // A null result still opens the dialog, with artist, album and year empty.
    if (metadata != null)
    {
      audio.trackInfoArtist = metadata.getArtist();
      audio.trackInfoAlbum = metadata.getAlbum();
      audio.trackInfoYear = metadata.getYear();
    }
    else
    {
      audio.trackInfoArtist = "";
      audio.trackInfoAlbum = "";
      audio.trackInfoYear = "";
    }
    // Stream status text is always cleared on this path, and the scroll offset resets to the top.
    audio.trackInfoShoutcast = "";
    audio.trackInfoDescription = item.getDescription();
    audio.trackInfoScrollY = 0;
    audio.showingTrackInfo = true;
    audio.trackInfoTask = null;
    audio.showDialog(2);
    Analytics.sendEventToCustomTracker("Audio", "Show Track Info", "MediaMetadata");
  }
}
