/*
 * Broadcast receiver that keeps a reference to the audio activity; its onReceive takes no step for
 * any intent it is given.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the audio cache service.
 */
public class Audio50370$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio50370 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
