package com.zallevik.freeapps.bestandroidquranforfree;

/** Relays the cache map's state changes as STATUS_CHANGE broadcasts of the service. */
class CacheMapListener implements AudioCacheListener {
  private final AudioCacheService service;

  CacheMapListener(final AudioCacheService service) {
    this.service = service;
  }

  @Override
  public void onStatusChanged(final String uri, final CacheState status) {
    service.sendStatusChange(uri, status);
  }
}
