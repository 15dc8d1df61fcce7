// Stand-in for the Google Analytics v2 Tracker: records each hit on this machine.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Tracker {
  /** Every hit sent, oldest first. */
  public static final List<String> HITS = new CopyOnWriteArrayList<String>();
  private boolean anonymizeIp;
  private String appVersion;

  void record(final String hit) {
    HITS.add(hit);
    Log.i("Analytics", hit + (appVersion == null ? "" : " v" + appVersion)
        + (anonymizeIp ? " (anonymous)" : ""));
  }

  public void setAnonymizeIp(final boolean anonymizeIp) {
    this.anonymizeIp = anonymizeIp;
  }

  public void setAppVersion(final String appVersion) {
    this.appVersion = appVersion;
  }

  /** A screen view. */
  public void sendView(final String screen) {
    record("view " + screen);
  }

  /** An event. */
  public void sendEvent(final String category, final String action, final String label, final Long value) {
    record("event " + category + "/" + action + "/" + label + (value == null ? "" : "/" + value));
  }
}
