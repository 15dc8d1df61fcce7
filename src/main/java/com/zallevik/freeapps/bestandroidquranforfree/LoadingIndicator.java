package com.zallevik.freeapps.bestandroidquranforfree;

import android.os.Handler;
import android.os.Looper;

/** Runs its blink step every half second on the main thread, from start until stop. */
final class LoadingIndicator {
  private static final long PERIOD_MILLIS = 500;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Runnable blink;
  private final Runnable repeat = new Runnable() {
    @Override
    public void run() {
      blink.run();
      handler.postDelayed(this, PERIOD_MILLIS);
    }
  };

  LoadingIndicator(final Runnable blink) {
    this.blink = blink;
  }

  void start() {
    handler.removeCallbacks(repeat);
    handler.post(repeat);
  }

  void stop() {
    handler.removeCallbacks(repeat);
  }
}
