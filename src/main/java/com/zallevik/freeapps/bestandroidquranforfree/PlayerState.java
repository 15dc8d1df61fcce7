package com.zallevik.freeapps.bestandroidquranforfree;

/** State of the audio service's player, broadcast by name. */
public enum PlayerState {
  Preparing, Playing, Paused, Stopped
}
