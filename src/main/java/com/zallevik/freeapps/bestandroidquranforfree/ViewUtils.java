package com.zallevik.freeapps.bestandroidquranforfree;

import android.view.View;

final class ViewUtils {
  private ViewUtils() {
  }

  /** The view with the id inside container, or null when there is none. */
  static View findView(final View container, final int id) {
    return container == null ? null : container.findViewById(id);
  }
}
