/*
 * Reacts to the analytics checkbox on the legacy path by sending an enabled or disabled event and
 * touching AccessMarkerHolder.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.preference.Preference;

import com.google.analytics.tracking.android.GAServiceManager;

final class AnalyticsPrefListenerLegacy implements Preference.OnPreferenceChangeListener
{
   @Override
   public final boolean onPreferenceChange(Preference preference, Object newValue)
   {
      Boolean enabled = (Boolean) newValue;
      boolean disabled = !enabled;
      // The disable event is sent and dispatched at once rather than waiting for the next periodic
      // dispatch.
      if (disabled)
      {
         Analytics.trackEvent("Analytics", "Disabled in Prefs");
         GAServiceManager.getInstance().dispatch();
      }

      AccessMarker object = AccessMarkerHolder.marker;

      if (!disabled)
         Analytics.trackEvent("Analytics", "Enabled in Prefs");
      // Returning true lets the preference store the new value.
      return true;
   }
}
