package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.Context;

import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

/**
 * Singleton-based wrapper for Google Analytics.
 */
public final class AnalyticsTracker
{
   // Created only by AnalyticsTrackerHolder.
   AnalyticsTracker()
   {
   }

   /**
    *  Sets up the tracker; the opt-out listener and exception handler are installed on the first setup only.
    */
   public final void initialize(Context context)
   {
      // Read before appContext is assigned below, so it records whether any earlier call completed
      // setup.
      boolean firstInit = appContext == null;
      // With a null context or initEnabled false nothing is created. defaultTracker then stays
      // null and the one-time setup below is skipped.
      if (context != null)
         if (initEnabled)
         {
            appContext = context.getApplicationContext();
            analyticsInstance = GoogleAnalytics.getInstance(context);
            defaultTracker = analyticsInstance.getTracker("UA-XXXXXXXX-X");
            defaultTracker.setAnonymizeIp(true);
            defaultTracker.setAppVersion("4.2.0");
         }

      // Setup is only allowed once.
      boolean setupOk = firstInit && defaultTracker != null;
      // After a successful setup appContext is non-null, so every later call sees firstInit false
      // and skips this block.
      if (setupOk)
      {
         // Listen to opt-out of Analytics.
         setOptOutListener(new TrackerOptOutListener(this));

         GAServiceManager.getInstance().setDispatchPeriod(300);

         // Install the analytics exception handler, chained to the previous default handler.
         Thread.UncaughtExceptionHandler myHandler =
               new ExceptionReporter(defaultTracker, GAServiceManager.getInstance(),
               Thread.getDefaultUncaughtExceptionHandler(), appContext);
         Thread.setDefaultUncaughtExceptionHandler(myHandler);
      }
   }

   /**
    * Set a listener for opt out events.
    */
   public final void setOptOutListener(GoogleAnalytics.AppOptOutCallback listener)
   {
      // Does nothing until initialize has created the analytics instance.
      if (analyticsInstance != null)
         analyticsInstance.requestAppOptOut(listener);
   }

   /**
    * Reports the given screen name.
    */
   public final void trackScreen(String screen)
   {
      // Drops the screen while stubbed, before initialize, or with initEnabled off.
      if (!stubbed && defaultTracker != null) 
         if (initEnabled)
            if (!stubbed)
               defaultTracker.sendView(screen);
   }

   /**
    * Send a named event, with a "label" for additional categorization.
    */
   public final void trackEvent(String category, String action, String label, Long value)
   {
      if (defaultTracker != null)
         if (initEnabled)
         {
            // A null label becomes the package name, so every sent event carries a label.
            if (label == null) label = "com.zallevik.freeapps.bestandroidquranforfree";
            defaultTracker.sendEvent(category, action, label, value);
         }
   }

   /**
    * Opt out of the tracker.
    */
   public final void setOptOut(boolean isOptedOut)
   {
      // Does nothing before initialize.
      if (analyticsInstance != null)
         analyticsInstance.setAppOptOut(isOptedOut);
   }

   /**
    * Sends an empty event unless the tracker is stubbed.
    */
   public final void sendEmptyEvent()
   {
      // Goes through trackEvent, so the same initialization checks apply. Example: category,
      // action and label are all "", and value is 0.
      if (!stubbed)
         trackEvent("", "", "", 0L);
   }

   /**
    * Whether the tracker is stubbed out.
    */
   public final static boolean isStubbed()
   {
      return stubbed;
   }

   /**
    * Gets the singleton instance.  Does not imply initialized.
    */
   public final static AnalyticsTracker getInstance()
   {
      return AnalyticsTrackerHolder.instance;
   }

   private GoogleAnalytics analyticsInstance;
   private Tracker defaultTracker;
   /**
    * Nothing in this class changes these two. With these values, initialize creates nothing and
    * every send is skipped.
    */
   private static boolean initEnabled = false;
   private static boolean stubbed = true;
   /**
    * Package-visible so TrackerOptOutListener can read it. It stays null until setup has run.
    */
   Context appContext;
}
