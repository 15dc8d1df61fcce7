/*
 * Runs on the IntentService worker thread, writing the map passed as a parcel extra into the named
 * app-private file in the same layout readFrom expects. The reply always carries the file name, so
 * receivers can tell which save it answers.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataOutputStream;

/** Writes the AUDIO_CACHE map to the app-private file FILENAME; answers SAVED or ERROR. */
public class AudioCacheSaver extends IntentService {
  private static final String P = "com.zallevik.freeapps.bestandroidquranforfree.";

  public AudioCacheSaver() {
    super("AudioCacheSaver");
  }

  @Override
  protected void onHandleIntent(final Intent intent) {
    final String filename = intent.getStringExtra(P + "extra.FILENAME");
    final AudioCacheMap map = intent.getParcelableExtra(P + "extra.AUDIO_CACHE");
    String result = "SAVED";
    try {
      // MODE_PRIVATE replaces any existing file rather than appending to it.
      final DataOutputStream out = new DataOutputStream(openFileOutput(filename, MODE_PRIVATE));
      try {
        map.writeTo(out);
      } finally {
        out.close();
      }
    } catch (final Exception e) {
      // Any failure opening or writing, including a missing map extra, which throws
      // NullPointerException at writeTo, becomes ERROR.
      result = "ERROR";
    }
    sendBroadcast(new Intent(P + "AudioCacheSaver.broadcast." + result)
        .addCategory(Intent.CATEGORY_DEFAULT).putExtra(P + "extra.FILENAME", filename));
  }
}
