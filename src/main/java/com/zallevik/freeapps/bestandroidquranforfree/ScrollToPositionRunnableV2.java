/*
 * Scrolls the given ScrollView vertically to Audio50505's trackInfoScrollY, read when run rather
 * than when built; x stays 0.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.widget.ScrollView;

final class ScrollToPositionRunnableV2
    implements Runnable
{

    final Audio50505 audio;
    final ScrollView view;

    ScrollToPositionRunnableV2(Audio50505 activity, ScrollView scrollView)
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
