/*
 * Each array is sized to its enum's value count and maps an ordinal to a small case number
 * starting at 1. Slots never assigned stay 0, which no case uses, so those constants fall through
 * to the default path. Every assignment has its own NoSuchFieldError guard. If a constant is
 * missing from the enum at run time, its slot simply stays 0 instead of failing the static
 * initializer, and the other slots are still filled. Example: PlayerState.Playing's slot holds 3,
 * so a switch over PlayerState reads 3 from the array and picks the third case. The arrays are
 * filled in the order declared, and each later table is created just before its own entries.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

// Ordinal lookup tables for switches over the player enums.
final class SwitchMaps {

    /**
     * Only this table is allocated in its declaration. The other three are allocated inside the
     * static block.
     */
    static final int[] $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$PlaylistMode = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$PlaylistStatus;
    static final int[] $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$PlayerState;
    static final int[] $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$RepeatMode;

    static {
        try {
            $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$PlaylistMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) { }
        try {
            $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$PlaylistMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) { }
        $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) { }
        try {
            $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) { }
        try {
            $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) { }
        $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) { }
        try {
            $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) { }
        try {
            $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) { }
        try {
            $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) { }
        $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) { }
        try {
            $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) { }
        try {
            $SwitchMap$com$zallevik$freeapps$bestandroidquranforfree$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) { }
    }
}
