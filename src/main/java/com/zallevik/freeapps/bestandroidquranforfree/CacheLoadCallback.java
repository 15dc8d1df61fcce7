package com.zallevik.freeapps.bestandroidquranforfree;

/** The listener of a map that was loaded from a file. */
class CacheLoadCallback extends CacheMapListener {
  CacheLoadCallback(final AudioCacheService$AudioCacheLoaderReceiver receiver) {
    super(receiver.service);
  }
}
