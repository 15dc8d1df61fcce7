// Stand-in for the Google Analytics v2 service manager: hits are recorded at once, so there is
// nothing to dispatch.
package com.google.analytics.tracking.android;

public final class v {
  private static final v INSTANCE = new v();

  public static v a() {
    return INSTANCE;
  }

  public void a(final int dispatchPeriodSeconds) {
  }

  public void c() {
  }
}
