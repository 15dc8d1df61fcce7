/*
 * Holds four static lookup tables, one per enum, each sized to that enum's value count and indexed
 * by ordinal. A table turns a constant into a small case number starting at 1. Slots never
 * assigned stay 0. All four are filled once, in the static initializer, when the class is first
 * used.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

final class EnumSwitchMaps2
{
  /**
   * Sizing from values() gives one slot per constant, so any constant not listed below reads 0
   * instead of indexing out of range.
   */
  static final int[] $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$PlaylistMode = new int[PlaylistMode.values().length];
  static final int[] $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$PlaylistStatus;
  static final int[] $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$PlayerState;
  static final int[] $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$RepeatMode;

  /**
   * Each assignment sits in its own try, so a NoSuchFieldError for a constant missing at run time
   * leaves only that slot at 0 while the rest are still filled.
   */
  static
  {
    try
    {
      // SEQUENTIAL maps to 1 and SHUFFLE to 2. For example, table[SHUFFLE.ordinal()] yields 2
      // whatever SHUFFLE's ordinal is.
      $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$PlaylistMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$PlaylistMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$PlaylistStatus = new int[PlaylistStatus.values().length];
    try
    {
      // The three error statuses get 1 to 3; any other PlaylistStatus reads 0.
      $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError e)
    {
    }
    $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$PlayerState = new int[PlayerState.values().length];
    try
    {
      // Preparing, Stopped, Playing and Paused get 1 to 4 in that order, independent of their
      // ordinals.
      $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$PlayerState[PlayerState.Preparing.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$PlayerState[PlayerState.Stopped.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$PlayerState[PlayerState.Playing.ordinal()] = 3;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$PlayerState[PlayerState.Paused.ordinal()] = 4;
    }
    catch (NoSuchFieldError e)
    {
    }
    $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$RepeatMode = new int[RepeatMode.values().length];
    try
    {
      // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
      $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError e)
    {
    }
  }
}
