package com.zallevik.freeapps.bestandroidquranforfree;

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
        boolean nextState = false;
        if (audio.currentTimeView != null)
        {
            // When finishing is true the view is shown and the flag is cleared. Otherwise the view
            // is hidden and the flag is set. Runs therefore alternate.
            if (audio.debugMode2)
                audio.currentTimeView.setVisibility(0);
            else
                audio.currentTimeView.setVisibility(4);
            Audio50505 activity = audio;
            if (!audio.debugMode2)
                nextState = true;
            activity.debugMode2 = nextState;
        }
    }
}
