// Stand-in for the Google Analytics v2 service manager: hits are recorded at once, so there is
// nothing to dispatch.
package com.google.analytics.tracking.android;

public final class GAServiceManager {
  private static final GAServiceManager INSTANCE = new GAServiceManager();

  public static GAServiceManager getInstance() {
    return INSTANCE;
  }

  public void setDispatchPeriod(final int dispatchPeriodSeconds) {
  }

  public void dispatch() {
  }
}
