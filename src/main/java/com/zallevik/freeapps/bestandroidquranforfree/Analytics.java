/*
 * Dispatches analytics calls to up to three trackers chosen by static flags: Google Analytics
 * through EasyTracker, the AnalyticsTracker singleton, and a legacy path that only touches
 * AccessMarkerHolder. With the flags as initialized, only Google Analytics is active. It also
 * reads and writes the "enable_analytics" preference, and on the settings screen it wires that
 * checkbox to the listener matching the active tracker. Each method checks the flags itself, so
 * callers may call any method regardless of which trackers are on.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.google.analytics.tracking.android.EasyTracker;

// Utility class for analytics and tracking.
// If more than one analytics library is used, this class hides the redundancy from callers.
public final class Analytics
{
   private static boolean googleAnalyticsEnabled = true;
   private static boolean customTrackerEnabled = false;
   private static boolean legacyTrackerEnabled = false;

   /**
    * Counterpart of trackActivityView: it ends the EasyTracker activity session. The custom path
    * sends an empty event, which AnalyticsTracker skips while stubbed.
    */
   static void onActivityStop(Activity activity)
   {
      if (googleAnalyticsEnabled)
         EasyTracker.getInstance().activityStop(activity);
      if (customTrackerEnabled) AnalyticsTracker.getInstance().sendEmptyEvent();
      if (legacyTrackerEnabled) touchLegacyTracker();
   }

   /**
    * EasyTracker is given the activity itself, so the screen name reaches only the custom tracker.
    */
   static void trackActivityView(Activity activity, String screen)
   {
      if (googleAnalyticsEnabled)
         EasyTracker.getInstance().activityStart(activity);
      if (customTrackerEnabled) AnalyticsTracker.getInstance().trackScreen(screen);
      if (legacyTrackerEnabled) touchLegacyTracker();
   }

   /**
    * Gives EasyTracker and the custom tracker their context; AnalyticsTracker does its one-time
    * setup on its first initialize.
    */
   static void startSession(Context context)
   {
      if (googleAnalyticsEnabled)
         EasyTracker.getInstance().setContext(context);
      if (customTrackerEnabled)
         AnalyticsTracker.getInstance().initialize(context);
      if (legacyTrackerEnabled) touchLegacyTracker();
   }

   /**
    * Whether any tracker is enabled.
    */
   static boolean isAnalyticsEnabled()
   {
      return googleAnalyticsEnabled || customTrackerEnabled || legacyTrackerEnabled;
   }

   /**
    * Touches the legacy tracker holder when that tracker is enabled.
    */
   static void touchLegacyTracker()
   {
      if (legacyTrackerEnabled)
      {
         // Reading the static field forces AccessMarkerHolder to initialize, which creates the
         // marker on first access; the local variable is not used further.
         AccessMarker object = AccessMarkerHolder.marker;
      }
   }

   static void sendEvent(String category, String action, String label)
   {
      if (googleAnalyticsEnabled)
      {
         // The event value is sent as null, so only category, action and label carry data.
         EasyTracker.getTracker().sendEvent(category, action, label, null);
      }
   }

   static void sendEventToCustomTracker(String category, String action, String label)
   {
      if (customTrackerEnabled)
      {
         // A stubbed AnalyticsTracker receives no event even when the custom flag is on.
         if (!AnalyticsTracker.isStubbed())
            AnalyticsTracker.getInstance().trackEvent(category, action, label, null);
      }
   }

   /**
    * Returns false when the context or the prefs are null, and true when the key was never stored,
    * so analytics counts as on by default.
    */
   static boolean readAnalyticsPref(Context context)
   {
      boolean enabled = false;
      if (context != null)
      {
         SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
         if (prefs != null)
         {
            // Same key as the checkbox looked up in setupPreferences and as the one written by
            // setAnalyticsEnabledPref and AnalyticsOptOutListener.
            String key = "enable_analytics";
            enabled = prefs.getBoolean(key, true);
         }
      }
      return enabled;
   }

   /**
    * Stores whether analytics is enabled in the default shared preferences.
    */
   static void setAnalyticsEnabledPref(Context context, boolean enabled)
   {
      if (context != null)
      {
         SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
         if (prefs != null)
         {
            SharedPreferences.Editor edit = prefs.edit();
            String key = "enable_analytics";
            edit.putBoolean(key, enabled);
            // commit writes synchronously, and its boolean result is not checked.
            edit.commit();
         }
      }
   }

   /**
    * Fans one event out to every tracker; each callee checks its own flag, so disabled trackers
    * drop the event.
    */
   static void trackEvent(String category, String action)
   {
      Analytics.sendEvent(category, action, null);
      Analytics.sendEventToCustomTracker(category, action, null);
      Analytics.touchLegacyTracker();
   }

   static void trackScreen(String screenName)
   {
      if (googleAnalyticsEnabled)
      {
         EasyTracker.getTracker().sendView(screenName);
      }
   }

   static void trackAdMobClicked()
   {
      // A click, for example, goes out as category "AdMob" and action "Clicked" with no label; the
      // received and failed variants differ only in the action.
      Analytics.trackEvent(Analytics.adMobEventCategory, Analytics.adMobEventClicked);
   }

   static void trackAdMobReceived()
   {
      Analytics.trackEvent(Analytics.adMobEventCategory, Analytics.adMobEventReceived);
   }

   static void trackAdMobFailed()
   {
      Analytics.trackEvent(Analytics.adMobEventCategory, Analytics.adMobEventFailed);
   }

   static void setupPreferences(SherlockPreferenceActivity activity)
   {
      // The analytics preference screen is added only when some tracker is enabled.
      if (isAnalyticsEnabled())
      {
         activity.addPreferencesFromResource(R.xml.analytics_prefs);

         CheckBoxPreference enableAnalytics = (CheckBoxPreference) activity
               .findPreference("enable_analytics");
         if (enableAnalytics != null)
         {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            if (prefs != null)
            {
               AnalyticsOptOutListener listener = new AnalyticsOptOutListener(prefs, enableAnalytics);
               // The custom tracker takes precedence over the legacy one. With only Google
               // Analytics on, neither branch runs and the checkbox gets no change listener.
               if (customTrackerEnabled)
               {
                  AnalyticsTracker.getInstance().setOptOutListener(listener);
                  enableAnalytics.setOnPreferenceChangeListener(new DisableAnalyticsPrefListener());
               }
               else if (legacyTrackerEnabled)
               {
                  AccessMarker object = AccessMarkerHolder.marker;
                  enableAnalytics.setOnPreferenceChangeListener(new AnalyticsPrefListenerLegacy());
               }
            }
         }
      }
   }

   static final String adMobEventReceived = "Received";
   static final String adMobEventCategory = "AdMob";
   static final String adMobEventFailed = "Failed (Nothing Received)";
   static final String adMobEventClicked = "Clicked";
}
