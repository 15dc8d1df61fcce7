package com.zallevik.freeapps.bestandroidquranforfree;

/** One entry of the audio cache map. */
public class CacheItem {
  private static final CacheItem EMPTY = new CacheItem();

  String path = "";
  int progress;
  CacheState state = CacheState.NONE;
  boolean cached;

  static CacheItem empty() {
    return EMPTY;
  }

  /** The file has been downloaded completely. */
  public boolean isCached() {
    return cached;
  }

  public CacheState getState() {
    return state;
  }

  public String getPath() {
    return path;
  }

  public int getProgress() {
    return progress;
  }
}
