package com.zallevik.freeapps.bestandroidquranforfree;

/** The place on a screen that holds an ad. */
public interface AdContainer {
}
