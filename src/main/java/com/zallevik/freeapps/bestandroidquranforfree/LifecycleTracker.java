package com.zallevik.freeapps.bestandroidquranforfree;

import android.app.Activity;

/**
 * Hears every screen's lifecycle and forwards create, start, resume, stop and destroy to the ad
 * networks through AdFallbackManager; the other hooks have no ad counterpart.
 */
final class LifecycleTracker {
  private LifecycleTracker() {
  }

  static void onCreate(final Activity activity) {
    AdFallbackManager.onActivityCreated(activity);
  }

  static void onStart(final Activity activity) {
    AdFallbackManager.onActivityStarted(activity);
  }

  static void onResume(final Activity activity) {
    AdFallbackManager.onActivityResumed(activity);
  }

  static void beforePause() {
  }

  static void onPause(final Activity activity) {
  }

  static void onStop() {
    AdFallbackManager.onActivityStopped();
  }

  static void onRestart() {
  }

  static void onDestroy(final Activity activity) {
    AdFallbackManager.releaseAdNetworks();
  }

  static void onBackPressed(final Activity activity) {
  }
}
