package com.zallevik.freeapps.bestandroidquranforfree;

/** How a playlist is loaded. */
public enum PlaylistLoadMode {
  AUTOMATIC
}
