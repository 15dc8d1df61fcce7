package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the cache service. playerActive tracks whether it is bound.
 */
final class AudioPlayerCacheConnection implements ServiceConnection {

	final Audio50548 audio;
	
	AudioPlayerCacheConnection(Audio50548 audio) {
		super();
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder iBinder) 
	{
		audio.audioCacheService = (AudioCacheService) ((ServiceBinder)iBinder).getService();
		audio.playerActive = true;
		
		// Load the cache data file
		final String cacheKey = "Audio50548_cache.dat";
		// The cache is always loaded under this fixed key, so every session reads the same data.
		audio.audioCacheService.requestLoad(cacheKey);
		
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
		audio.playerActive = false;
		// The activity is told the cache service is gone right after the flag is cleared.
	}

}
