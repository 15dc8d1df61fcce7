package com.zallevik.freeapps.bestandroidquranforfree;

import android.view.View;

/** Told by an ad network that failed to fill its view, or that filled it. */
public interface AdFallbackListener {
  void showNextFallback(View containingView);

  void resetFallbackIndex();
}
