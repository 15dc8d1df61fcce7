package com.zallevik.freeapps.bestandroidquranforfree;

import android.app.Activity;
import android.preference.PreferenceManager;

/** Work every screen does once it is created. */
final class AppInitializer {
  private AppInitializer() {
  }

  /** Writes the settings' default values the first time. */
  static void initialize(final Activity activity) {
    PreferenceManager.setDefaultValues(activity, R.xml.analytics_prefs, false);
  }
}
