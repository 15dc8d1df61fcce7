package com.zallevik.freeapps.bestandroidquranforfree;

/**
 * Why a playlist moves on: the user asked (MANUAL), or the track ended (COMPLETED), which alone
 * repeats a track under RepeatMode.ONE_TRACK.
 */
public enum AdvanceReason {
  MANUAL, COMPLETED
}
