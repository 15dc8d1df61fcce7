/*
 * A broadcast receiver with a field for the audio activity; its onReceive body is empty, so
 * broadcasts change nothing.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio50554$AudioCacheServiceReceiver extends BroadcastReceiver {
  
  Audio50554 activity;

  
  @Override
  public void onReceive(final Context context, final Intent intent) {
  }

}
