package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the cache service connection and the cacheServiceBound flag with it.
 */
final class CacheServiceConnection2
    implements ServiceConnection
{

    final Audio50505 audio;

    CacheServiceConnection2(Audio50505 activity)
    {
        audio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        audio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        // cacheServiceBound becomes true only on connect and false again on disconnect.
        audio.cacheServiceBound = true;
        // Cache data is loaded from "Audio50505_cache.dat" as soon as the service connects.
        audio.audioCacheService.requestLoad("Audio50505_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        audio.cacheServiceBound = false;
    }
}
