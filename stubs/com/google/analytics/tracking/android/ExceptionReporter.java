// Stand-in for the Google Analytics v2 exception reporter: records an uncaught exception, then
// hands it to the previous handler.
package com.google.analytics.tracking.android;

import android.content.Context;

public final class ExceptionReporter implements Thread.UncaughtExceptionHandler {
  private final Tracker tracker;
  private final Thread.UncaughtExceptionHandler previous;

  public ExceptionReporter(final Tracker tracker, final GAServiceManager manager,
      final Thread.UncaughtExceptionHandler previous, final Context context) {
    this.tracker = tracker;
    this.previous = previous;
  }

  @Override
  public void uncaughtException(final Thread thread, final Throwable error) {
    tracker.record("exception " + error);
    if (previous != null) previous.uncaughtException(thread, error);
  }
}
