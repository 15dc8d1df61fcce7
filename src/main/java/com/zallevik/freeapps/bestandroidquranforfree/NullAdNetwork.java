/*
 * Acts as an AdNetwork with no ads: initialize, show, showAd and isLoaded all return false,
 * createAdView returns null, and both ids are 0.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * An AdNetwork implementation which returns null views and reports failure everywhere.
 */
public final class NullAdNetwork extends AdNetwork
{
   @Override
   public final boolean initialize(Activity activity)
   {
      return false;
   }

   @Override
   protected final int getLayoutId() {return 0;}
   @Override
   public final boolean show(Activity activity, ViewGroup viewGroup, AdContainer adContainer) {return false;}
   @Override
   protected final boolean showAd(View adView){return false;}
   @Override
   protected final boolean isLoaded() {return false;}
   /**
    * No view is inflated and the inflater is ignored, so callers receive null.
    */
   @Override
   public final View createAdView(LayoutInflater inflater) {return null;}
   @Override
   protected final int getAdViewId() {return 0;}
}
