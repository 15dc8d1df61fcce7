// Stand-in for the Google Analytics v2 client's EasyTracker (not served by any registry). It
// records sessions, screen views and events on this machine (Tracker.HITS).
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public final class EasyTracker {
  private static final EasyTracker INSTANCE = new EasyTracker();
  private static final Tracker TRACKER = new Tracker();

  public static EasyTracker getInstance() {
    return INSTANCE;
  }

  public static Tracker getTracker() {
    return TRACKER;
  }

  /** Starts a session for the app. */
  public void setContext(Context context) {
    TRACKER.record("session " + context.getPackageName());
  }

  /** An activity became visible. */
  public void activityStart(Activity activity) {
    TRACKER.record("start " + activity.getClass().getSimpleName());
  }

  /** An activity stopped. */
  public void activityStop(Activity activity) {
    TRACKER.record("stop " + activity.getClass().getSimpleName());
  }
}
