/*
 * Broadcast receiver holding a field for the audio activity, whose onReceive does nothing with any
 * broadcast it gets.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceReceiver extends BroadcastReceiver {

  Audio50548 audio;

  @Override
  public void onReceive(Context context, Intent intent) {
    // Cache broadcasts need no handling here.
  }
}
