/*
 * Opens the track-info dialog with only the item's title and description when detailed metadata
 * could not be read, after closing dialog 3 and clearing the pending request.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

final class Audio50556AssetErrorRunnable implements Runnable
{
  final Audio50558 audio;
  final AudioItem item;

  Audio50556AssetErrorRunnable(Audio50558 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }

  public final void run()
  {
    audio.removeDialog(3);
    audio.pendingTrackInfoItem = null;
    audio.trackInfoTask = null;
    audio.trackInfoTitle = item.getTitle();
    // Artist, album, year and stream text are emptied so nothing from an earlier track remains,
    // and the scroll offset resets to the top.
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";
    audio.trackInfoShoutcast = "";
    audio.trackInfoDescription = item.getDescription();
    audio.trackInfoScrollY = 0;
    audio.showingTrackInfo = true;
    audio.showDialog(2);
    // The event label marks that this fallback path was taken.
    Analytics.sendEventToCustomTracker("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
  }
}
