/*
 * Tells the ringtone service's RINGTONE_SET and ERROR broadcasts apart by action, but both
 * branches are empty, so neither broadcast changes the activity.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the ringtone service.
 */
public class Audio50554$SetRingtoneReceiver extends BroadcastReceiver {
  
  final Audio50554 activity;

  /**
   * The activity registers it in onStart and drops it in onStop.
   */
  public Audio50554$SetRingtoneReceiver(final Audio50554 activity) {
    super();
    this.activity = activity;
  }
    
  @Override
  public void onReceive(final Context context, final Intent intent) {
    final String action = intent.getAction();
    if ("com.zallevik.freeapps.bestandroidquranforfree.SetRingtoneService.RINGTONE_SET".equals(action)) {
    } else if ("com.zallevik.freeapps.bestandroidquranforfree.SetRingtoneService.ERROR".equals(action)) {
    }
  }
}
