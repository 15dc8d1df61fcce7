package com.zallevik.freeapps.bestandroidquranforfree;

/** A running track info load, which the screen may cancel. AsyncTask.cancel implements it. */
public interface TrackInfoTask {
  boolean cancel(boolean mayInterruptIfRunning);
}
