/*
 * Builds the same four tables, with the same numbers, as PlaybackEnumSwitchMaps. They map
 * PlaylistMode, PlaylistStatus, PlayerState and RepeatMode constants to case numbers starting at
 * 1. Lookups go by ordinal(), so numbering does not depend on declaration order. The static block
 * fills everything once at class initialization, and no other code here changes the arrays.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

final class PlaybackEnumSwitchMapsCopy
{

    /**
     * PlaylistMode ordinal to number: SEQUENTIAL 1, SHUFFLE 2, and 0 for anything not listed.
     */
    static final int $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$PlaylistMode[];
    static final int $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$PlaylistStatus[];
    /**
     * PlayerState ordinal to number: Preparing 1, Stopped 2, Playing 3, Paused 4. For example, if
     * Stopped had ordinal 0, element 0 would be 2.
     */
    static final int $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$PlayerState[];
    /**
     * RepeatMode ordinal to number: OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
     */
    static final int $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$RepeatMode[];

    static 
    {
        // One slot per constant via values().length; any slot left unassigned reads 0.
        $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$PlaylistMode = new int[PlaylistMode.values().length];
        // Wrapping each store separately means a constant absent from the enum at run time raises
        // NoSuchFieldError for that entry alone. That slot stays 0 and the rest of the tables are
        // still filled.
        try
        {
            $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$PlaylistMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$PlaylistMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignored) { }
        // PlaylistStatus mapping: ERROR_SAVING is 1, ERROR_LOADING is 2, ERROR_EXPANDING is 3.
        $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$PlaylistStatus = new int[PlaylistStatus.values().length];
        try
        {
            $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignored) { }
        $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$PlayerState = new int[PlayerState.values().length];
        try
        {
            $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError ignored) { }
        $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignored) { }
    }
}
