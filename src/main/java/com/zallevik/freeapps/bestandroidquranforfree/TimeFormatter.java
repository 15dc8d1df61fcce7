/*
 * Formats a millisecond count as minutes and zero-padded seconds.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

final class TimeFormatter {
  private TimeFormatter() {
  }

  /** Milliseconds as m:ss. */
  static String format(final int millis) {
    final int seconds = Math.max(0, millis) / 1000;
    final int rest = seconds % 60;
    // 65500 ms gives 65 seconds and rest 5, so 1:05.
    return (seconds / 60) + (rest < 10 ? ":0" : ":") + rest;
  }
}
