package com.zallevik.freeapps.bestandroidquranforfree;

/**
 * Status of a playlist manager. The name is stored in preferences and sent in broadcasts, then
 * parsed with valueOf, so the constant names must not change.
 */
public enum PlaylistStatus {
  UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
  EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
