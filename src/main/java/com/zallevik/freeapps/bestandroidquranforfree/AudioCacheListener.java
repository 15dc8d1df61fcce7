package com.zallevik.freeapps.bestandroidquranforfree;

/** Told by the cache map of each state change. */
public interface AudioCacheListener {
  void onStatusChanged(String uri, CacheState status);
}
