/*
 * Receiver that the activity registers in onStart for the ringtone service's RINGTONE_SET and
 * ERROR actions and unregisters in onStop. onReceive tells the two actions apart, but neither
 * branch changes the screen.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio50370$SetRingtoneReceiver extends BroadcastReceiver
{

    final Audio50370 activity;

    public Audio50370$SetRingtoneReceiver(Audio50370 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.zallevik.freeapps.bestandroidquranforfree.SetRingtoneService.RINGTONE_SET".equals(action))
        {
        }
        else if ("com.zallevik.freeapps.bestandroidquranforfree.SetRingtoneService.ERROR".equals(action))
        {
        }
    }
}
