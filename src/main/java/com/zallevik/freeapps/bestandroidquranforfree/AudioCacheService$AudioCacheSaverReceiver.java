/*
 * Tracks the result of the saver service for AudioCacheService and completes requestLoad's
 * save-then-load order. Each of the three outcomes (saved, cancelled or error) is handled the same
 * way once the filename matches savingFilename. The outcome is re-announced, the saving state is
 * cleared, and any file queued in pendingFilename is loaded. A failed or cancelled save therefore
 * does not block the switch to the requested cache file.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService postService) {
        service = postService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.zallevik.freeapps.bestandroidquranforfree.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String savedFile = intent.getStringExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.FILENAME");
            // A broadcast for any other filename is ignored, so a stale result cannot clear the
            // state of a save that is still in flight.
            if (savedFile != null && savedFile.equals(service.savingFilename)) {
                service.sendSaved(savedFile);
                service.saving = false;
                service.savingFilename = ""; //$NON-NLS-1$
                // Saving state is reset before the load starts. pendingFilename is cleared on the
                // next line even if loadCache returns early, for example when cache is null or the
                // same file is already loading.
                if (service.pendingFilename != null && service.pendingFilename.length() > 0) {
                    service.loadCache(service.pendingFilename);
                    service.pendingFilename = ""; //$NON-NLS-1$
                }
            }
        } else if ("com.zallevik.freeapps.bestandroidquranforfree.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            String savedFile = intent.getStringExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.FILENAME");
            if (savedFile != null && savedFile.equals(service.savingFilename)) {
                service.sendCancelled(savedFile);
                service.saving = false;
                service.savingFilename = ""; //$NON-NLS-1$
                if (service.pendingFilename != null && service.pendingFilename.length() > 0) {
                    service.loadCache(service.pendingFilename);
                    service.pendingFilename = ""; //$NON-NLS-1$
                }
            }
        } else if ("com.zallevik.freeapps.bestandroidquranforfree.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String savedFile = intent.getStringExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.FILENAME");
            if (savedFile != null && savedFile.equals(service.savingFilename)) {
                service.sendError();
                service.saving = false;
                service.savingFilename = ""; //$NON-NLS-1$
                if (service.pendingFilename != null && service.pendingFilename.length() > 0) {
                    service.loadCache(service.pendingFilename);
                    service.pendingFilename = ""; //$NON-NLS-1$
                }
            }
        }
    }
}
