package com.zallevik.freeapps.bestandroidquranforfree;

/** How the user prefers remote audio to be played. */
public enum PlayerType {
  STREAM
}
