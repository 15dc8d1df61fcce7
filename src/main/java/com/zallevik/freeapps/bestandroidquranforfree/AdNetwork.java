package com.zallevik.freeapps.bestandroidquranforfree;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * An ad network adapter. By default it shows no ad; an adapter for a real network overrides the
 * members it needs. The fallback manager sets fallbackListener and fallback when it picks this
 * network to fill in for another.
 */
public abstract class AdNetwork {
  AdFallbackListener fallbackListener;
  boolean fallback;

  public boolean initialize(final Activity activity) {
    return false;
  }

  protected int getLayoutId() {
    return 0;
  }

  public boolean show(final Activity activity, final ViewGroup viewGroup, final AdContainer adContainer) {
    return false;
  }

  protected boolean showAd(final View adView) {
    return false;
  }

  protected boolean isLoaded() {
    return false;
  }

  public View createAdView(final LayoutInflater inflater) {
    return null;
  }

  protected int getAdViewId() {
    return 0;
  }

  public void onCreate(final Activity activity) {
  }

  public void onStart(final Activity activity) {
  }

  public void onResume(final Activity activity) {
  }
}
