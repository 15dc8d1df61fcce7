/*
 * Receives the ringtone service's success and error broadcasts for the audio activity; both
 * branches are empty, so neither gives visible feedback. The activity registers it in onStart and
 * unregisters it in onStop.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver extends BroadcastReceiver {

  final Audio50548 audio;

  public SetRingtoneReceiver(Audio50548 audio) {
    this.audio = audio;
  }

  @Override
  public void onReceive(Context context, Intent intent) {

    String action = intent.getAction();
    if ("com.zallevik.freeapps.bestandroidquranforfree.SetRingtoneService.RINGTONE_SET"
        .equals(action)) {
      // No feedback is given.
    } else if ("com.zallevik.freeapps.bestandroidquranforfree.SetRingtoneService.ERROR"
        .equals(action)) {
      // No feedback is given.
    }

  }

}
