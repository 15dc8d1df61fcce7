/*
 * Receives SetRingtoneService's result broadcasts and tells RINGTONE_SET from ERROR by intent
 * action. Audio50558 creates it with itself, registers it in onStart and unregisters it in onStop.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio50558$SetRingtoneReceiver extends BroadcastReceiver
{
  final Audio50558 activity;

  public Audio50558$SetRingtoneReceiver(final Audio50558 act)
  {
    super();
    activity = act;
  }

  @Override
  public void onReceive(final Context context, final Intent intent)
  {
    final String action = intent.getAction();
    if ("com.zallevik.freeapps.bestandroidquranforfree.SetRingtoneService.RINGTONE_SET".equals(action))
    {
    }
    else if ("com.zallevik.freeapps.bestandroidquranforfree.SetRingtoneService.ERROR".equals(action))
    {
    }
  }
}
