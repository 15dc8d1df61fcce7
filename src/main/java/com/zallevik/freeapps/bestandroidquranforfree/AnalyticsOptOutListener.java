/*
 * When Google Analytics reports the opt-out state, writes its inverse to "enable_analytics" and
 * sets the checkbox to match.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;

import com.google.analytics.tracking.android.GoogleAnalytics;

// Keeps the analytics preference and its checkbox in sync with the opt-out state.
final class AnalyticsOptOutListener implements GoogleAnalytics.AppOptOutCallback
{
   AnalyticsOptOutListener(SharedPreferences prefs, CheckBoxPreference enableAnalytics)
   {
      preferences = prefs;
      checkBox = enableAnalytics;
   }

   @Override
   public final void reportAppOptOut(boolean isOptOut)
   {
      // An opt-out (true) stores false and unchecks the box; an opt-in does the reverse.
      boolean enabled = !isOptOut;
      SharedPreferences.Editor edit = preferences.edit();
      edit.putBoolean("enable_analytics", enabled);
      edit.commit();
      checkBox.setChecked(enabled);
   }

   final SharedPreferences preferences;
   final CheckBoxPreference checkBox;
}
