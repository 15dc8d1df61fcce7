/*
 * Scrolls the given ScrollView vertically to Audio50370's trackInfoScrollY, read when run rather
 * than when built; x stays 0.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.widget.ScrollView;

final class ScrollToPositionRunnable
    implements Runnable
{

    final Audio50370 audio;
    final ScrollView view;

    ScrollToPositionRunnable(Audio50370 activity, ScrollView scrollView)
    {
        audio = activity;
        view = scrollView;
    }

    @Override
    public final void run()
    {
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
