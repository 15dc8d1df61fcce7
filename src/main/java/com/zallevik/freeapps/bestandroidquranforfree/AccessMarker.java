package com.zallevik.freeapps.bestandroidquranforfree;

/**
 * The constructor is package-private and AccessMarkerHolder builds the only instance.
 */
public final class AccessMarker {
   // Only the holder creates this object.
   AccessMarker() {
   }
}
