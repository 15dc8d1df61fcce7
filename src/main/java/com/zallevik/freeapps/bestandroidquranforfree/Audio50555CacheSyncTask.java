package com.zallevik.freeapps.bestandroidquranforfree;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Runs off the UI thread and returns whether any cache entry was changed.
 */
final class Audio50555CacheSyncTask extends AsyncTask
{
  Audio50555 audio;

  // Brings the cache state of every playlist item in line with the player and the cache service
  protected final Object doInBackground(Object[] params)
  {
    boolean changed;
    // Without a playlist or a cache service there is nothing to reconcile, and the result is
    // false.
    if ((this.audio.playlist != null) && (this.audio.audioCacheService != null))
    {
      boolean cacheAvailable = CachePreferences.isCacheAvailable();
      boolean downloadAllowed = CachePreferences.isDownloadAllowed();
      if (this.audio.audioService != null)
      {
        boolean samePlaylist = this.audio.playlist.matches(this.audio.audioService.getPlaylist());
        // For a different playlist the current item is AudioItem.empty(), so no entry matches and
        // every playing or streaming entry is stopped.
        AudioItem currentItem = samePlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
        int count = this.audio.playlist.size();
        changed = false;
        // isCancelled is checked before each item, so a cancel ends the pass early; changes
        // already made stay.
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem item = this.audio.playlist.get(i);
          if (item != null)
          {
            String url = item.getUrl();
            boolean isCurrent = item.isSameAs(currentItem);
            if (this.audio.audioCacheService.contains(url))
            {
              CacheItem cacheItem = this.audio.audioCacheService.get(url);
              // A cached entry is unmarked when the cache is unavailable or access$3300 rejects
              // its url; the url check runs only when the cache is available.
              if ((cacheItem.isCached()) && (!(cacheAvailable && Audio50555.access$3300(this.audio, url))))
              {
                this.audio.audioCacheService.setCached(url, false);
                changed = true;
              }
              CacheState state = cacheItem.getState();
              // A queued item is requeued only while its download exists and is incomplete.
              if ((downloadAllowed) && (state == CacheState.QUEUED))
              {
                if ((item.hasDownload()) && (!item.getDownload().isComplete())) {
                  this.audio.audioCacheService.resetQueued(item.getUrl(), false, false);
                }
              }
              else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && ((!samePlaylist) || (!isCurrent)))
              {
                this.audio.audioCacheService.setState(url, CacheState.STOPPED);
                changed = true;
              }
            }
            // The current item's state is set even when the cache service has no entry for its
            // url, and changed becomes true on every pass while playing or paused.
            if ((samePlaylist) && (isCurrent))
            {
              if (this.audio.audioService.isPlaying())
              {
                if (this.audio.audioService.isStreaming())
                {
                  this.audio.audioCacheService.setState(url, CacheState.STREAMING);
                  changed = true;
                }
                else
                {
                  this.audio.audioCacheService.setState(url, CacheState.PLAYING);
                  changed = true;
                }
              }
              else if (this.audio.audioService.isPaused())
              {
                this.audio.audioCacheService.setState(url, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      }
      else
      {
        // With no player bound, only the cached flag is reconciled and states are left alone.
        int count = this.audio.playlist.size();
        changed = false;
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem item = this.audio.playlist.get(i);
          if (item != null)
          {
            String url = item.getUrl();
            if ((this.audio.audioCacheService.contains(url)) && (this.audio.audioCacheService.get(url).isCached()) && (!(cacheAvailable && Audio50555.access$3300(this.audio, url))))
            {
              this.audio.audioCacheService.setCached(url, false);
              changed = true;
            }
          }
        }
      }
    }
    else
    {
      if (this.audio.playlist != null)
      {
        AudioCacheService cacheService = this.audio.audioCacheService;
      }
      changed = false;
    }
    return new Boolean(changed);
  }

  protected final void onCancelled()
  {
  }

  protected final void onPostExecute(Object result)
  {
    Boolean changed = (Boolean)result;
    // onPostExecute runs on the UI thread, where notifyDataSetChanged belongs; a cancelled task
    // skips the refresh.
    if ((!isCancelled()) && (changed.booleanValue()))
    {
      BaseAdapter adapter = (BaseAdapter)this.audio.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }
}
