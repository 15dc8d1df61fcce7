/*
 * Holds the AnalyticsTracker singleton, created when this holder class is first initialized.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

final class AnalyticsTrackerHolder
{
   public final static AnalyticsTracker instance = new AnalyticsTracker();
}
