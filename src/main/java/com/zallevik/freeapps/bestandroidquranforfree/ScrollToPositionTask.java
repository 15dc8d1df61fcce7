/*
 * Scrolls the given view vertically to the activity's saved trackInfoScrollY offset, which the
 * track info loaders set to 0.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {

    ScrollToPositionTask(Audio50554 activity, ScrollView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        view.scrollTo(0, activity.trackInfoScrollY);
    }

    private final Audio50554 activity;
    private final ScrollView view;
}
