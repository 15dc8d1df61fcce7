package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.res.Resources;
import android.widget.ImageView;

final class ImageHelper {
  private ImageHelper() {
  }

  /** Shows the drawable in the screen's background image view. */
  static void setBackgroundImage(final ImageView view, final Resources resources, final int drawableId) {
    view.setImageDrawable(resources.getDrawable(drawableId));
  }
}
