package com.zallevik.freeapps.bestandroidquranforfree;

/** Shuffle mode of a playlist, stored in preferences by name. */
public enum PlaylistMode {
  SEQUENTIAL, SHUFFLE
}
