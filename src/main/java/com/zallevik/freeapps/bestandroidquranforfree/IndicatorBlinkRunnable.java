package com.zallevik.freeapps.bestandroidquranforfree;

import android.view.View;

// Toggles the time view's visibility on each run, so repeated posting makes it blink
final class IndicatorBlinkRunnable
    implements Runnable
{

    final Audio50505 audio;

    IndicatorBlinkRunnable(Audio50505 activity)
    {
        audio = activity;
    }

    @Override
    public final void run()
    {
        // With no time view, nothing is changed, including the flag.
        if (audio.currentTimeView != null)
        {
            // When blinkVisible is true the view is shown and the flag is cleared. Otherwise the
            // view is hidden and the flag is set. Runs therefore alternate.
            if (audio.blinkVisible)
                audio.currentTimeView.setVisibility(View.VISIBLE);
            else
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            audio.blinkVisible = !audio.blinkVisible;
        }
    }
}
