/*
 * Works off the UI thread to align each playlist item's cache entry with storage, the network and
 * the player, then refreshes the list on the UI thread if needed. doInBackground takes playlist,
 * audioCacheService and audioService from the shared audio object and returns whether anything was
 * written. onPostExecute calls notifyDataSetChanged only for a true result on a task that was not
 * cancelled. Without a bound player, only stale cached flags are cleared.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio50556CacheSyncTask extends AsyncTask
{
  /**
   * Must be assigned before the task runs, since it is dereferenced without a null check.
   */
  Audio50558 audio;

  // Brings the cache state of every playlist item in line with the player and the cache service
  protected final Object doInBackground(Object[] params)
  {
    boolean changed;
    // Missing playlist or cache service means nothing to align, and the result is false.
    if ((this.audio.playlist != null) && (this.audio.audioCacheService != null))
    {
      // Storage and network are sampled once, before the loop, so all items in one pass share the
      // same answers.
      boolean cacheAvailable = CachePreferences.isStorageAvailable();
      boolean downloadAllowed = DeviceStatus.isNetworkAvailable();
      if (this.audio.audioService != null)
      {
        // When the player's playlist differs, currentItem is the empty item, no item is current,
        // and every PLAYING or STREAMING entry drops to STOPPED.
        boolean samePlaylist = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
        AudioItem currentItem = samePlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
        int count = this.audio.playlist.size();
        changed = false;
        // Cancellation ends the loop before the next item; writes already made remain, and no list
        // refresh follows.
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem item = this.audio.playlist.getItem(i);
          if (item != null)
          {
            String url = item.getUri();
            boolean isCurrent = item.isSameItem(currentItem);
            if (this.audio.audioCacheService.contains(url))
            {
              CacheItem cacheItem = this.audio.audioCacheService.getItem(url);
              // A cached entry is unmarked when the cache is unavailable or isCached rejects
              // its url; the url check runs only when the cache is available.
              if ((cacheItem.isCached()) && (!(cacheAvailable && this.audio.isCached(url))))
              {
                this.audio.audioCacheService.setFlag(url, false);
                changed = true;
              }
              CacheState state = cacheItem.getState();
              // Downloads start only for QUEUED, cacheable items while the network is up, and they
              // do not set changed. A QUEUED item while offline takes the else branch and is left
              // alone, because it is neither PLAYING nor STREAMING.
              if ((downloadAllowed) && (state == CacheState.QUEUED))
              {
                if (item.isCacheable()) {
                  this.audio.audioCacheService.downloadItem(item.getUri(), false, false);
                }
              }
              else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && ((!samePlaylist) || (!isCurrent)))
              {
                this.audio.audioCacheService.setStatus(url, CacheState.STOPPED);
                changed = true;
              }
            }
            // The current item's status is rewritten on each pass, even with no cache entry, so
            // playing or paused always yields true; a stopped player writes nothing here.
            if ((samePlaylist) && (isCurrent))
            {
              if (this.audio.audioService.isPlaying())
              {
                if (this.audio.audioService.isStreaming())
                {
                  this.audio.audioCacheService.setStatus(url, CacheState.STREAMING);
                  changed = true;
                }
                else
                {
                  this.audio.audioCacheService.setStatus(url, CacheState.PLAYING);
                  changed = true;
                }
              }
              else if (this.audio.audioService.isPaused())
              {
                this.audio.audioCacheService.setStatus(url, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      }
      else
      {
        // No player means only stale cached flags are cleared and play statuses are left
        // unchanged.
        int count = this.audio.playlist.size();
        changed = false;
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem item = this.audio.playlist.getItem(i);
          if (item != null)
          {
            String url = item.getUri();
            if ((this.audio.audioCacheService.contains(url)) && (this.audio.audioCacheService.getItem(url).isCached()) && (!(cacheAvailable && this.audio.isCached(url))))
            {
              this.audio.audioCacheService.setFlag(url, false);
              changed = true;
            }
          }
        }
      }
    }
    else
    {
      changed = false;
    }
    // Autoboxed to Boolean for the Object result AsyncTask hands on.
    return changed;
  }

  protected final void onCancelled()
  {
  }

  protected final void onPostExecute(Object result)
  {
    Boolean changed = (Boolean)result;
    if ((!isCancelled()) && (changed))
    {
      // The adapter is cast to BaseAdapter; if it is null, no refresh happens.
      BaseAdapter adapter = (BaseAdapter)this.audio.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }
}
