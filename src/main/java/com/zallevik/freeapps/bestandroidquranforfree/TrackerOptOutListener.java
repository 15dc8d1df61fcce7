package com.zallevik.freeapps.bestandroidquranforfree;

/**
 * Copies the opt-out state into the stored analytics preference.
 */
final class TrackerOptOutListener
   implements com.google.analytics.tracking.android.as
{
   TrackerOptOutListener(AnalyticsTracker tracker)
   {
      this.tracker = tracker;
   }

   @Override
   public final void a(boolean isOpted)
   {
      // If appContext is still null, setAnalyticsEnabledPref writes nothing.
      Analytics.setAnalyticsEnabledPref(tracker.appContext, !isOpted);
   }

   final AnalyticsTracker tracker;
}
