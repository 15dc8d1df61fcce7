package com.zallevik.freeapps.bestandroidquranforfree;

/** Repeat mode of a playlist, stored in preferences by name. */
public enum RepeatMode {
  OFF, ONE_TRACK, ALL_TRACKS
}
