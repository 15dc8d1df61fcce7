// Stand-in for the Google Analytics v2 GoogleAnalytics singleton: hands out the tracker and keeps
// the app's opt-out.
package com.google.analytics.tracking.android;

import android.content.Context;

public final class GoogleAnalytics {
  private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();
  private boolean optOut;

  /** Told whether the app is opted out. */
  public interface AppOptOutCallback {
    void reportAppOptOut(boolean optOut);
  }

  public static GoogleAnalytics getInstance(final Context context) {
    return INSTANCE;
  }

  public Tracker getTracker(final String trackingId) {
    return EasyTracker.getTracker();
  }

  /** Tells the callback whether the app is opted out. */
  public void requestAppOptOut(final AppOptOutCallback callback) {
    callback.reportAppOptOut(optOut);
  }

  public void setAppOptOut(final boolean optOut) {
    this.optOut = optOut;
  }
}
