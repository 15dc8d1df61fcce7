package com.zallevik.freeapps.bestandroidquranforfree;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataInputStream;
import java.io.FileNotFoundException;

/**
 * Reads the cache map from the app-private file FILENAME and answers LOADED with AUDIO_CACHE; a
 * file not yet written loads as an empty map. A file that cannot be read answers ERROR.
 */
public class AudioCacheLoader extends IntentService {
  private static final String P = "com.zallevik.freeapps.bestandroidquranforfree.";

  public AudioCacheLoader() {
    super("AudioCacheLoader");
  }

  @Override
  protected void onHandleIntent(final Intent intent) {
    final String filename = intent.getStringExtra(P + "extra.FILENAME");
    final Intent reply = new Intent().addCategory(Intent.CATEGORY_DEFAULT)
        .putExtra(P + "extra.FILENAME", filename);
    AudioCacheMap map;
    try {
      final DataInputStream in = new DataInputStream(openFileInput(filename));
      try {
        map = AudioCacheMap.readFrom(in);
      } finally {
        in.close();
      }
    } catch (final FileNotFoundException e) {
      map = new AudioCacheMap();
    } catch (final Exception e) {
      map = null;
    }
    if (map == null) {
      reply.setAction(P + "AudioCacheLoader.broadcast.ERROR");
    } else {
      reply.setAction(P + "AudioCacheLoader.broadcast.LOADED").putExtra(P + "extra.AUDIO_CACHE", map);
    }
    sendBroadcast(reply);
  }
}
