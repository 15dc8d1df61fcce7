package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Enables connection to Audio Cache Service.
final class CacheServiceConnection implements ServiceConnection {
   final Audio50370 activity;

   CacheServiceConnection(Audio50370 audioActivity) {
      activity = audioActivity;
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // A disconnect only clears the flag; cacheService keeps its last reference.
      activity.cacheServiceBound = false;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder serviceBinder) {
      // The binder must be a ServiceBinder wrapping an AudioCacheService.
      activity.cacheService = (AudioCacheService) ((ServiceBinder) serviceBinder).getService();
      activity.cacheServiceBound = true;

      // A load of the same fixed file is requested on every connect.
      activity.cacheService.requestLoad("Audio50370_cache.dat");
   }
}
