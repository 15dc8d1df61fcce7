// Stand-in for the Google Analytics v2 app opt-out callback.
package com.google.analytics.tracking.android;

public interface as {
  void a(boolean optedOut);
}
