package com.zallevik.freeapps.bestandroidquranforfree;

import android.os.Environment;

/** Whether the audio cache can be used. */
final class CachePreferences {
  private CachePreferences() {
  }

  /** The shared storage that holds the cache is mounted and writable. */
  static boolean isStorageAvailable() {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }
}
