package com.zallevik.freeapps.bestandroidquranforfree;

// Holds the single AccessMarker instance.
final class AccessMarkerHolder
{
   /**
    * Built when the holder class is first loaded, which the JVM does once and thread-safely.
    */
   public final static AccessMarker marker = new AccessMarker();
}
