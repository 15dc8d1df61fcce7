// Stand-in for the Google Analytics v2 GoogleAnalytics singleton: hands out the tracker and keeps
// the app's opt-out.
package com.google.analytics.tracking.android;

import android.content.Context;

public final class ap {
  private static final ap INSTANCE = new ap();
  private boolean optOut;

  public static ap a(final Context context) {
    return INSTANCE;
  }

  public bn a(final String trackingId) {
    return n.b();
  }

  /** Tells the callback whether the app is opted out. */
  public void a(final as callback) {
    callback.a(optOut);
  }

  public void b(final boolean optOut) {
    this.optOut = optOut;
  }
}
