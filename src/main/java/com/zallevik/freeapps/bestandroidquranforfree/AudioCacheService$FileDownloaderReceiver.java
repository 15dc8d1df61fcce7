/*
 * Copies the file downloader's progress broadcasts into the service's cache entries and passes
 * them on to the rest of the app. Each action is acted on only for a non-empty source URI that the
 * cache already contains, so downloads the cache does not track change nothing. DOWNLOADING and
 * DOWNLOADED are re-sent as AudioCache broadcasts. ERROR is re-sent as an error broadcast, while
 * CANCELLED only updates the entry's state.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService postService) {
        service = postService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // This is a separate if rather than part of the chain below. An intent has a single
        // action, so at most one branch of this method runs.
        if ("com.zallevik.freeapps.bestandroidquranforfree.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String from_uri = intent.getStringExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.FROM_URI");
            if (from_uri != null && from_uri.length() > 0
                    && service.cache.contains(from_uri)) {
                // Chỗ này đã được set path lúc đầu
                String filename = intent.getStringExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.TO_PATH");
                // downloadItem stored the target path before starting the download, so here only
                // the state changes and the path is just forwarded.
                service.cache.setStatus(from_uri, CacheState.DOWNLOADING);
                service.sendDownloading(from_uri, filename);
            }
        }

        if ("com.zallevik.freeapps.bestandroidquranforfree.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String from_uri = intent.getStringExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.FROM_URI");
            if (from_uri != null && from_uri.length() > 0
                    && service.cache.contains(from_uri)) {
                String toPath = intent.getStringExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.TO_PATH");

                // Chuyển flag và state
                service.cache.setFlag(from_uri, true);
                service.cache.setStatus(from_uri, CacheState.DOWNLOADED);
                // AUTOPLAY is the value downloadItem put on the downloader's intent, and it is
                // handed unchanged to listeners of the DOWNLOADED broadcast.
                boolean autoplay = intent.getBooleanExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.AUTOPLAY",
                        false);
                service.sendDownloaded(from_uri, toPath, autoplay);
            }
        } else if ("com.zallevik.freeapps.bestandroidquranforfree.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String from_uri = intent.getStringExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.FROM_URI");
            if (from_uri != null && from_uri.length() > 0
                    && service.cache.contains(from_uri)) {
                service.cache.setStatus(from_uri, CacheState.CANCELLED);
            }
        } else if ("com.zallevik.freeapps.bestandroidquranforfree.FileDownloader.broadcast.ERROR".equals(action)) {
            String from_uri = intent.getStringExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.FROM_URI");
            if (from_uri != null && from_uri.length() > 0
                    && service.cache.contains(from_uri)) {

                service.cache.setStatus(from_uri, CacheState.ERROR);

                // Đưa thông báo ra chỗ này luôn
                String message = intent.getStringExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.ERROR_MESSAGE");
                // With a message, the error broadcast names the URI and carries the text. Without
                // one, a generic error with an empty FILE extra is sent.
                if (message != null && message.length() > 0) {
                    service.sendErrorMessage(from_uri, message);
                } else {
                    service.sendError();
                }
            }
        }
    }
}
