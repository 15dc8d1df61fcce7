package com.zallevik.freeapps.bestandroidquranforfree;

/**
 * Shows only the item's own title and image; every other track-info field is cleared before dialog
 * 2 appears.
 */
final class Audio50556AssetErrorRunnable implements Runnable
{
  final Audio50556 audio;
  final AudioItem item;

  Audio50556AssetErrorRunnable(Audio50556 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }

  public final void run()
  {
    audio.removeDialog(3);
    Audio50556.access$4400(audio);
    Audio50556.access$5100(audio);
    audio.trackInfoTitle = item.getTitle();
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";
    audio.trackInfoShoutcast = "";
    audio.trackInfoImageUrl = item.getImageUrl();
    Audio50556.access$4800(audio);
    audio.showingTrackInfo = true;
    audio.showDialog(2);
    Analytics.sendEventToCustomTracker("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
  }
}
