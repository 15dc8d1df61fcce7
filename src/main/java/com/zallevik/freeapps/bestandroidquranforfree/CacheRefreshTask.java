/*
 * Walks the activity's playlist on a background thread, correcting each item's entry in the audio
 * cache service. The activity field must be assigned before the task is executed, because
 * doInBackground reads it without a null check. Without an audio service it only resets cache
 * flags. With one, it also queues downloads and sets each item's playback state. The result tells
 * onPostExecute whether to refresh the list adapter.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Asynchronously refreshes the cache status of each item in the current playlist.
 */
final class CacheRefreshTask extends AsyncTask {

    CacheRefreshTask() {
    }

    @Override
    protected final Object doInBackground(Object params[]) {
        boolean updated;
        updated = false;
        if (activity.playlist != null && activity.audioCacheService != null) {
            // autoLimit and autoDownload are read once per run, so a change in storage or network
            // during the loop takes effect only on the next run.
            boolean autoLimit = CachePreferences.isStorageAvailable();
            boolean autoDownload = DeviceStatus.isNetworkAvailable();
            if (activity.audioService != null) {
                // onlineMode is true when the service is playing this same playlist. Otherwise
                // current becomes the empty item, so no entry counts as the current one.
                boolean onlineMode = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                AudioItem current = null;
                if (onlineMode) {
                    current = activity.audioService.getCurrentItem();
                } else {
                    current = AudioItem.empty();
                }

                int count = activity.playlist.size();
                int i = 0;
                // The cancellation check stops the walk early and leaves the remaining items
                // unchanged.
                while (i < count && !isCancelled()) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();

                        // determine if item is the current playing one
                        boolean isCurrentItem = item.isSameItem(current);

                        // update cache status
                        if (activity.audioCacheService.contains(url)) {
                            CacheItem cache = activity.audioCacheService.getItem(url);
                            // A complete entry is un-marked unless auto-limit is on and
                            // isCached returns true for its url. With auto-limit off, every
                            // complete entry is reset.
                            if (cache.isCached() && !(autoLimit && activity.isCached(url))) {
                                activity.audioCacheService.setFlag(url, false);
                                updated = true;
                            }

                            CacheState state = cache.getState();
                            // A QUEUED entry is downloaded only when the network is available and
                            // the item is cacheable and not local.
                            if (autoDownload && state == CacheState.QUEUED) {
                                if (item.isCacheable()) {
                                    if (!item.getTrackType().isLocal()) {
                                        activity.audioCacheService.downloadItem(item.getUri(), false, false);
                                    }
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // if not the current playlist, or not the current item, set to stopped
                                if (!onlineMode || !isCurrentItem) {
                                    activity.audioCacheService.setStatus(url, CacheState.STOPPED);
                                    updated = true;
                                }
                            }

                        }

                        // This runs after the stop check, so the current item always ends with its
                        // live status. It also runs when the url has no cache entry. Example:
                        // playlist of three, service streaming item 2 while item 1 is still marked
                        // PLAYING. Item 1 becomes STOPPED, item 2 becomes STREAMING, and updated
                        // is true.
                        if (onlineMode && isCurrentItem) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setStatus(url, CacheState.STREAMING);
                                    updated = true;
                                } else {
                                    activity.audioCacheService.setStatus(url, CacheState.PLAYING);
                                    updated = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setStatus(url, CacheState.PAUSED);
                                updated = true;
                            }
                        }
                    }
                    i++;
                }

            } else {
                // Without an audio service, only the cached flag is corrected. Playback states are
                // left as they are.
                int count = activity.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();

                        // update cache status
                        if (activity.audioCacheService.contains(url)
                            && activity.audioCacheService.getItem(url).isCached()
                            && !(autoLimit && activity.isCached(url))) {
                            activity.audioCacheService.setFlag(url, false);
                            updated = true;
                        }
                    }
                }

            }
        }

        return updated;

    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean updated = (Boolean)obj;
        // AsyncTask calls onCancelled rather than this method after cancel, so this check covers a
        // cancel that arrives late.
        if (!isCancelled()) {
            if (updated) {
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Package-private and set from outside; null at execution causes a NullPointerException in
     * doInBackground.
     */
    Audio50554 activity;
}
