/*
 * Stores the bound cache service in the activity and marks it bound, then asks it to load its
 * saved state from the named data file. CacheRefreshTask skips its work while audioCacheService is
 * still null.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Custom ServiceConnection to the AudioCacheService
 */
final class CacheServiceConnection3 implements ServiceConnection {

    CacheServiceConnection3(Audio50554 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        // cacheServiceBound follows this cache service binding, not the audio service.
        activity.cacheServiceBound = true;
        activity.audioCacheService.requestLoad("Audio50554_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // audioCacheService is not cleared on disconnect; only the bound flag drops.
        activity.cacheServiceBound = false;
    }

    private final Audio50554 activity;
}
