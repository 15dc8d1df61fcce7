package com.zallevik.freeapps.bestandroidquranforfree;

final class Audio50556MetadataCallback implements MediaMetadataListener
{
  final Audio50556 audio;
  final AudioItem item;

  Audio50556MetadataCallback(Audio50556 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }

  public final void onMediaMetadata(MediaMetadata mm)
  {
    audio.removeDialog(3);
    Audio50556.access$4400(audio);
    audio.trackInfoTitle = item.getTitle();
    // Null metadata leaves artist, album and year as empty strings, never null.
    if (mm != null)
    {
      audio.trackInfoArtist = mm.getArtist();
      audio.trackInfoAlbum = mm.getAlbum();
      audio.trackInfoYear = mm.getYear();
    }
    else
    {
      audio.trackInfoArtist = "";
      audio.trackInfoAlbum = "";
      audio.trackInfoYear = "";
    }
    // Every track-info field is assigned before dialog 2 is shown, so nothing carries over from an
    // earlier track.
    audio.trackInfoShoutcast = "";
    audio.trackInfoImageUrl = item.getImageUrl();
    Audio50556.access$4800(audio);
    audio.showingTrackInfo = true;
    Audio50556.access$5100(audio);
    audio.showDialog(2);
    Analytics.sendEventToCustomTracker("Audio", "Show Track Info", "MediaMetadata");
  }
}
