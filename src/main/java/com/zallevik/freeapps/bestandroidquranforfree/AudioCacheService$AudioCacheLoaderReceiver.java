/*
 * Tracks the result of the loader service for its AudioCacheService. A LOADED, CANCELLED or ERROR
 * broadcast is acted on only when its filename equals service.loadingFilename. A late result for a
 * load that has since been replaced or reset is therefore ignored. A matching result reports the
 * outcome and then clears loading and loadingFilename, so a new load of any file can start
 * afterwards.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService postService) {
        service = postService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.zallevik.freeapps.bestandroidquranforfree.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.FILENAME");
            // On success the parcelled map from the intent becomes the service's live cache and
            // the filename becomes currentFilename. If this was also the queued file,
            // pendingFilename is cleared so the saver receiver does not load it a second time.
            if (filename != null && filename.equals(service.loadingFilename)) {
                service.currentFilename = filename;
                service.cache = (AudioCacheMap) intent.getParcelableExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.AUDIO_CACHE");
                if (filename.equals(service.pendingFilename))
                    service.pendingFilename = ""; //$NON-NLS-1$
                // The map unpacked from the intent is not the object that onCreate gave a listener
                // to, so it gets its own callback before sendLoaded announces it.
                service.cache.setListener(new CacheLoadCallback(this));
                service.sendLoaded(filename);
                service.loading = false;
                service.loadingFilename = ""; //$NON-NLS-1$
            }
        } else if ("com.zallevik.freeapps.bestandroidquranforfree.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.FILENAME");
            if (filename != null && filename.equals(service.loadingFilename)) {
                service.sendCancelled(filename);
                service.loading = false;
                service.loadingFilename = ""; //$NON-NLS-1$
            }
        } else if ("com.zallevik.freeapps.bestandroidquranforfree.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.FILENAME");
            if (filename != null && filename.equals(service.loadingFilename)) {
                service.sendError();
                service.loading = false;
                service.loadingFilename = ""; //$NON-NLS-1$
            }
        }
    }
}
