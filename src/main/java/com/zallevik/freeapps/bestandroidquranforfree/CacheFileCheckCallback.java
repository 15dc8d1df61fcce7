/*
 * Turns the result of a background file deletion into service calls for one cache key. On failure,
 * the entry's flag and status stay as they were, and only an error message naming the path is
 * sent.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

/** Unmarks a cache entry whose file was deleted and reports DELETED. */
class CacheFileCheckCallback {
  private final AudioCacheService service;
  private final String uri;
  private final String path;

  CacheFileCheckCallback(final AudioCacheService service, final String uri, final String path) {
    this.service = service;
    this.uri = uri;
    this.path = path;
  }

  void onChecked(final boolean deleted) {
    if (deleted) {
      service.setFlag(uri, false);
      service.setStatus(uri, CacheState.NONE);
      service.sendDeleted(uri, path);
    } else {
      service.sendErrorMessage(uri, "Unable to delete " + path);
    }
  }
}
