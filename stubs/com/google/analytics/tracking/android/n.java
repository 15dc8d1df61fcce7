// Stand-in for the Google Analytics v2 client's EasyTracker (not served by any registry), under
// the name the app calls. It records sessions, screen views and events on this machine (bn.HITS).
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public final class n {
  private static final n INSTANCE = new n();
  private static final bn TRACKER = new bn();

  public static n a() {
    return INSTANCE;
  }

  public static bn b() {
    return TRACKER;
  }

  /** Starts a session for the app. */
  public void a(Context context) {
    TRACKER.record("session " + context.getPackageName());
  }

  /** An activity became visible. */
  public void a(Activity activity) {
    TRACKER.record("start " + activity.getClass().getSimpleName());
  }

  /** An activity stopped. */
  public void b(Activity activity) {
    TRACKER.record("stop " + activity.getClass().getSimpleName());
  }
}
