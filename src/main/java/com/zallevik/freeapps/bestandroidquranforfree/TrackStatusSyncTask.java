/*
 * Runs off the UI thread and returns whether any cache record changed; onPostExecute then
 * refreshes the list. The audio field must be set before execute. With an audio service, one pass
 * clears stale cached flags, starts downloads for queued items when online, stops playing or
 * streaming records that are not the current item, and marks the current item streaming, playing
 * or paused. Without a service, a second loop only clears stale flags.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache state of each playlist item in line with storage, network and player state
final class TrackStatusSyncTask extends AsyncTask
{

    /**
     * The constructor leaves this null and doInBackground dereferences it unchecked, so it must be
     * assigned before execute.
     */
    Audio50370 audio;

    TrackStatusSyncTask()
    {
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        boolean result;
        boolean changed;
// The service path always leaves through break label0 with result equal to changed; the no-service
// path runs the loop after it and falls through.
label0:
        {
            // With no playlist or no cache service, nothing is checked and false is returned, so
            // the list is not refreshed.
            if (audio.playlist != null && audio.cacheService != null)
            {
                // Sampled once per run, so a change in storage or network during the loop only
                // takes effect on the next run.
                boolean storageAvailable = CachePreferences.isStorageAvailable();
                boolean networkAvailable = DeviceStatus.isNetworkAvailable();
                if (audio.audioService != null)
                {
                    // Items count as current only when this screen's playlist is the one the
                    // service holds; otherwise every item is compared with AudioItem.empty().
                    boolean isCurrentPlaylist = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
                    AudioItem currentItem;
                    int count;
                    int i;
                    if (isCurrentPlaylist)
                    {
                        currentItem = audio.audioService.getCurrentItem();
                    } else
                    {
                        currentItem = AudioItem.empty();
                    }
                    count = audio.playlist.size();
                    i = 0;
                    changed = false;
                    do
                    {
                        // Cancellation is checked before each item, so a cancelled run returns
                        // whatever changes it already made.
                        if (i >= count || isCancelled())
                        {
                            result = changed;
                            break label0;
                        }
                        AudioItem item = audio.playlist.getItem(i);
                        if (item != null)
                        {
                            String url = item.getUri();
                            boolean isCurrentItem = item.isSameItem(currentItem);
                            // Items without a cache record skip these checks but can still receive
                            // a player status below.
                            if (audio.cacheService.contains(url))
                            {
                                CacheItem cacheItem = audio.cacheService.getItem(url);
                                // A cached item loses its cached flag when storage is unavailable
                                // or isCached returns false for its URL.
                                if (cacheItem.isCached() && (!storageAvailable || !audio.isCached(url)))
                                {
                                    audio.cacheService.setFlag(url, false);
                                    changed = true;
                                }
                                CacheState cacheState = cacheItem.getState();
                                // Queued items start downloading only when online and cacheable.
                                // Starting a download does not set changed, and a queued item
                                // offline is left queued.
                                if (networkAvailable && cacheState == CacheState.QUEUED)
                                {
                                    if (item.isCacheable())
                                        audio.cacheService.downloadItem(item.getUri(), false, false);
                                } else
                                if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
                                    if (!isCurrentPlaylist || !isCurrentItem)
                                    {
                                        // For example, if item 2's record is STREAMING but the
                                        // service's current item is item 3, item 2 becomes STOPPED
                                        // here and item 3 is set below.
                                        audio.cacheService.setStatus(url, CacheState.STOPPED);
                                        changed = true;
                                    }
                            }
                            // This runs after the reset, so the current item ends as STREAMING,
                            // PLAYING or PAUSED. Because changed is set each time, a run while
                            // playing or paused always refreshes the list.
                            if (isCurrentPlaylist && isCurrentItem)
                                if (audio.audioService.isPlaying())
                                {
                                    if (audio.audioService.isStreaming())
                                    {
                                        audio.cacheService.setStatus(url, CacheState.STREAMING);
                                        changed = true;
                                    } else
                                    {
                                        audio.cacheService.setStatus(url, CacheState.PLAYING);
                                        changed = true;
                                    }
                                } else
                                if (audio.audioService.isPaused())
                                {
                                    audio.cacheService.setStatus(url, CacheState.PAUSED);
                                    changed = true;
                                }
                        }
                        i++;
                    } while (true);
                }
                // Reached only when there is no audio service: this loop clears stale cached flags
                // and changes no statuses.
                int count = audio.playlist.size();
                int i = 0;
                // result starts false and turns true on the first flag cleared; cancellation stops
                // the loop early.
                for (result = false; i < count && !isCancelled(); i++)
                {
                    AudioItem item = audio.playlist.getItem(i);
                    if (item != null)
                    {
                        String url = item.getUri();
                        if (audio.cacheService.contains(url))
                        {
                            CacheItem cacheItem = audio.cacheService.getItem(url);
                            if (cacheItem.isCached() && (!storageAvailable || !audio.isCached(url)))
                            {
                                audio.cacheService.setFlag(url, false);
                                result = true;
                            }
                        }
                    }
                }

            } else
            {
                result = false;
            }
        }
        return result;
    }

    /**
     * Nothing to undo on cancel; the list is simply not refreshed.
     */
    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        // Unboxing relies on doInBackground, which returns a boolean on every path.
        Boolean changed = (Boolean)result;
        // A cancelled run or one with no changes leaves the list as it is.
        if (!isCancelled() && changed)
        {
            // Redraws the list so rows show the updated cache statuses.
            BaseAdapter listAdapter = (BaseAdapter)audio.getListAdapter();
            if (listAdapter != null)
                listAdapter.notifyDataSetChanged();
        }
    }
}
