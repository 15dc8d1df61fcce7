package com.zallevik.freeapps.bestandroidquranforfree;

/** Told the tags of a bundled or remote file. */
public interface MediaMetadataListener {
  void onMetadataExtracted(MediaMetadata metadata);
}
