package com.zallevik.freeapps.bestandroidquranforfree;

/** State of one audio cache entry, broadcast by name. */
public enum CacheState {
  NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
}
