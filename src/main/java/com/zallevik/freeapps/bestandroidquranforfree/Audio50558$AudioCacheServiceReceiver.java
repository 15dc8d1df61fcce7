/*
 * Broadcast receiver with an Audio50558 field and no constructor to set it, so whoever creates it
 * must assign the field.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio50558$AudioCacheServiceReceiver extends BroadcastReceiver
{
  Audio50558 activity;

  @Override
  public void onReceive(final Context context, final Intent intent)
  {
  }
}
