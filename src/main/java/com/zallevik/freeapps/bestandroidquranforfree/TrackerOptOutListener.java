/*
 * Saves the opt-out report from Google Analytics as the inverse "enable_analytics" preference.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import com.google.analytics.tracking.android.GoogleAnalytics;

final class TrackerOptOutListener
   implements GoogleAnalytics.AppOptOutCallback
{
   TrackerOptOutListener(AnalyticsTracker tracker)
   {
      this.tracker = tracker;
   }

   @Override
   public final void reportAppOptOut(boolean isOpted)
   {
      // A null appContext makes the write a no-op.
      Analytics.setAnalyticsEnabledPref(tracker.appContext, !isOpted);
   }

   final AnalyticsTracker tracker;
}
