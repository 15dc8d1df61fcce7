/*
 * Brings the cache entries of the playlist on an Audio50505 screen into line with storage, network
 * and playback state, off the UI thread, and then refreshes the list if anything changed.
 * doInBackground reads the screen's playlist, audioCacheService and audioService and returns a
 * Boolean. onPostExecute uses that Boolean to decide whether to call notifyDataSetChanged on the
 * list adapter. While a playback service is bound, a run may unflag cached entries, start
 * downloads for queued ones, reset stale PLAYING or STREAMING states to STOPPED, and copy the
 * service state onto the current item. Without the service, only the unflagging runs.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class AudioListCacheTask extends AsyncTask<Object,Object,Object> {
	
	/**
	 * Must be set before execute, because doInBackground dereferences it without a null check.
	 */
	Audio50505 audio;
	
	AudioListCacheTask() {
		super();
	}

	@Override
	protected final Object doInBackground(Object... params) 
	{
		boolean listChanged = false;
		// Until both the playlist and the cache service exist, the task does nothing and reports
		// no change.
		if ( audio.playlist != null && audio.audioCacheService != null ) 
		{
			// Get preferences
			final boolean keepCachePref = CachePreferences.isStorageAvailable();
			// Both flags are read once per run, so a change during the loop is only seen by the
			// next task.
			final boolean autoDownloadPref = DeviceStatus.isNetworkAvailable();
			
			if ( audio.audioService != null ) 
			{
				// Track what is playing
				final boolean hasPlayedMedia = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
				// When the service holds a different playlist, the empty item stands in for the
				// current one. Every PLAYING or STREAMING entry is then reset below, because the
				// reset test checks hasPlayedMedia directly.
				final AudioItem currentItem = (!hasPlayedMedia) ? AudioItem.empty() : audio.audioService.getCurrentItem();
				
				// Get number of media items in playlist
				final int mediaCount = audio.playlist.size();
				for ( int i = 0; i < mediaCount; i++ ) 
				{
					// Cancellation is checked once per item, so the loop stops between items; the
					// framework then skips onPostExecute.
					if ( isCancelled() ) 
						break;
					
					final AudioItem item = audio.playlist.getItem(i);
					if ( item != null ) 
					{
						// Get the cache filename
						String cacheFilename = item.getUri();
						
						// Determine if this is the current item
						boolean isCurrentItem = item.isSameItem(currentItem);
						
						// Check the state of the cache item
						if ( audio.audioCacheService.contains(cacheFilename) )
						{
							// Determine if we need to delete the item or not
							CacheItem cacheItem = audio.audioCacheService.getItem(cacheFilename);
							// A cached entry loses its flag unless keepCachePref is true and
							// isCachedLocally confirms the file. For example, with storage
							// unavailable, every cached entry is unflagged.
							if ( cacheItem.isCached() )
							{
								boolean deleteItem = true;
								if ( keepCachePref ) 
								{
									if ( audio.isCachedLocally(cacheFilename) )
										deleteItem = false;
								}
								
								if ( deleteItem )
								{
									audio.audioCacheService.setFlag(cacheFilename, false);
									listChanged = true;
								}
							}
							
							// Check for queued items
							CacheState cacheState = cacheItem.getState();
							// With the network flag off, a QUEUED entry falls into the else
							// branch, which leaves it alone because it is neither PLAYING nor
							// STREAMING.
							if ( autoDownloadPref && cacheState == CacheState.QUEUED ) 
							{
								// Starting a download does not set listChanged, so the list is not
								// redrawn for it on this run.
								if ( item.isCacheable() && !item.getTrackType().isLocal() )
									audio.audioCacheService.downloadItem(item.getUri(), false, false);
							}
							// Check for invalid playing/streaming states
							else 
							{
								if ( cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING ) 
								{
									// Example: item 2 was left STREAMING while the service now
									// plays item 5 of the same playlist. isCurrentItem is false
									// for item 2, so it becomes STOPPED.
									if ( !hasPlayedMedia || !isCurrentItem ) 
									{
										audio.audioCacheService.setStatus(cacheFilename, CacheState.STOPPED);
										listChanged = true;
									}
								}
							}
						}
						
						// Update the cache item for the currently playing item
						if ( hasPlayedMedia && isCurrentItem ) 
						{
							// This runs even when the cache holds no entry for the filename.
							// Playing and streaming gives STREAMING, playing and not streaming
							// gives PLAYING, and paused gives PAUSED. Each of these sets
							// listChanged, so while audio plays every run redraws the list.
							if ( audio.audioService.isPlaying() ) 
							{
								if ( audio.audioService.isStreaming() ) 
								{
									audio.audioCacheService.setStatus(cacheFilename, CacheState.STREAMING);
									listChanged = true;
								}
								else
								{
									audio.audioCacheService.setStatus(cacheFilename, CacheState.PLAYING);
									listChanged = true;
								}
							}
							else if ( audio.audioService.isPaused() ) 
							{
								audio.audioCacheService.setStatus(cacheFilename, CacheState.PAUSED);
								listChanged = true;
							}
						}
					}	
				}
			}
			else
			{
				// Without a bound playback service, queued downloads and state corrections wait
				// for a later run that has the service.
				final int mediaCount = audio.playlist.size();
				for ( int i = 0; i < mediaCount; i++ ) 
				{
					if ( isCancelled() ) 
						break;
					
					final AudioItem item = audio.playlist.getItem(i);
					if ( item != null ) 
					{
						// Get the cache filename
						String cacheFilename = item.getUri();
						
						// Check the state of the cache item
						if ( audio.audioCacheService.contains(cacheFilename) )
						{
							// Determine if we need to delete the item or not
							CacheItem cacheItem = audio.audioCacheService.getItem(cacheFilename);
							if ( cacheItem.isCached() )
							{
								boolean deleteItem = true;
								if ( keepCachePref ) 
								{
									if ( audio.isCachedLocally(cacheFilename) )
										deleteItem = false;
								}
								
								if ( deleteItem )
								{
									audio.audioCacheService.setFlag(cacheFilename, false);
									listChanged = true;
								}
							}
						}
					}
				}
			}
		}
		
		return listChanged;
	}

	@Override
	protected final void onCancelled() {}

	@Override
	protected final void onPostExecute(Object result) 
	{
		// The result is the autoboxed boolean returned by doInBackground, so the Boolean cast
		// matches it.
		if ( !isCancelled() ) 
		{
			final Boolean listChanged = (Boolean) result;
			if ( listChanged ) 
			{
				// The cast assumes the list adapter is a BaseAdapter; any other type would throw
				// ClassCastException.
				final BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
				if ( adapter != null )
					adapter.notifyDataSetChanged();
			}
		}
	}
}
