/*
 * Decides once per instance whether home-as-up is used. It is true when mode is anything but
 * "none", null included, or when the activity has a parent activity name. Later calls return that
 * first answer and ignore their arguments.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.app.Activity;

public final class HomeAsUpHelper
{
  private boolean useHomeAsUp;
  private boolean homeAsUpChecked;

  public final boolean shouldUseHomeAsUp(Activity activity, String mode)
  {
    if (!homeAsUpChecked)
    {
      useHomeAsUp = (!"none".equals(mode)) || (UiHelper.getParentActivityName(activity) != null);
      homeAsUpChecked = true;
    }
    return useHomeAsUp;
  }
}
