package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio50556CacheConnection implements ServiceConnection
{
  final Audio50558 audio;

  Audio50556CacheConnection(Audio50558 audio)
  {
    this.audio = audio;
  }

  public final void onServiceConnected(ComponentName className, IBinder service)
  {
    // cacheServiceBound is set before loading is requested from Audio50558_cache.dat.
    audio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
    audio.cacheServiceBound = true;
    audio.audioCacheService.requestLoad("Audio50558_cache.dat");
  }

  public final void onServiceDisconnected(ComponentName className)
  {
    // cacheServiceBound is cleared; the audioCacheService reference is kept.
    audio.cacheServiceBound = false;
  }
}
