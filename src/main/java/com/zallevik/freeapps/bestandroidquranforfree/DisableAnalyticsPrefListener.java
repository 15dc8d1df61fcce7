/*
 * Turns the analytics checkbox into an AnalyticsTracker opt-out and sends a matching event.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.preference.Preference;

import com.google.analytics.tracking.android.GAServiceManager;

// Preference handler that enables or disables analytics.
final class DisableAnalyticsPrefListener implements Preference.OnPreferenceChangeListener
{
   @Override
   public final boolean onPreferenceChange(Preference preference, Object newValue)
   {
      Boolean enabled = (Boolean) newValue;
      boolean disabled = !enabled;
      if (disabled)
      {
         Analytics.trackEvent("Analytics", "Disabled in Prefs");
         GAServiceManager.getInstance().dispatch();
      }
      // The disable event is sent and dispatched before opting out, and the enable event only
      // after opting back in, so both are sent while tracking is on.
      AnalyticsTracker.getInstance().setOptOut(disabled);
      if (!disabled)
         Analytics.trackEvent("Analytics", "Enabled in Prefs");
      return true;
   }
}
