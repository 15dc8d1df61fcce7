package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the cache service. cacheServiceBound tracks whether it is bound.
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
		audio.cacheServiceBound = true;
		
		// Load the cache data file. It is always the same fixed file, so every session reads the
		// same data.
		audio.audioCacheService.requestLoad("Audio50548_cache.dat");
		
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
		audio.cacheServiceBound = false;
	}

}
