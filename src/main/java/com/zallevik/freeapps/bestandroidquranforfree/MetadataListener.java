package com.zallevik.freeapps.bestandroidquranforfree;

/** Told the status of a live stream; null or MetadataInfo.empty() when it could not be read. */
public interface MetadataListener {
  void onMetadataLoaded(MetadataInfo info);
}
