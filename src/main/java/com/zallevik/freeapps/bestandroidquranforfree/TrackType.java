package com.zallevik.freeapps.bestandroidquranforfree;

/**
 * Kind of a track, as named in the AudioNNNNN_track_types arrays: a bundled asset, a remote file,
 * a live stream, or a podcast feed whose episodes the playlist manager adds when expanding.
 */
public enum TrackType {
  ASSET, FILE, STREAM, PODCAST;

  /** Parses an array entry; anything unknown is a remote file. */
  static TrackType parse(final String name) {
    for (final TrackType type : values()) {
      if (type.name().equalsIgnoreCase(name == null ? "" : name.trim())) return type;
    }
    return FILE;
  }

  boolean isLiveStream() {
    return this == STREAM;
  }

  boolean isLocal() {
    return this == ASSET;
  }
}
