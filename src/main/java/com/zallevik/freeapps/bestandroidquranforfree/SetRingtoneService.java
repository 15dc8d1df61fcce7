/*
 * Runs on the IntentService worker thread, one request at a time. It reads the AudioItem, the
 * asset folder and the RingtoneManager type from prefixed extras, inserts a MediaStore audio row
 * flagged for that type, copies the track's bytes into it, and only then makes it the default. Any
 * exception along the way is reported as an ERROR broadcast.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes a track the device's ringtone, notification or alarm sound: copies it into the shared
 * audio collection as that kind of sound, then sets it as the default with RingtoneManager.
 * Answers with RINGTONE_SET, or ERROR with a message.
 */
public class SetRingtoneService extends IntentService {
  private static final String PREFIX = "com.zallevik.freeapps.bestandroidquranforfree.SetRingtoneService.";

  public SetRingtoneService() {
    super("SetRingtoneService");
  }

  @Override
  protected void onHandleIntent(final Intent intent) {
    final AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
    final String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
    // Without a type extra, the track becomes the ringtone.
    final int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
    try {
      // The display name is the URI's last path segment, so a/b/c.mp3 gives c.mp3.
      final String name = item.getUri().substring(item.getUri().lastIndexOf('/') + 1);
      final ContentValues values = new ContentValues();
      values.put(MediaStore.Audio.Media.TITLE, item.getTitle());
      values.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
      // Only a .wav name is typed audio/x-wav; every other name is treated as MPEG audio.
      values.put(MediaStore.Audio.Media.MIME_TYPE, name.endsWith(".wav") ? "audio/x-wav" : "audio/mpeg");
      values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
      values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
      values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
      values.put(MediaStore.Audio.Media.IS_MUSIC, false);
      // The folder follows the type. Any type other than alarm or notification goes to the
      // ringtones folder.
      values.put(MediaStore.Audio.Media.RELATIVE_PATH, type == RingtoneManager.TYPE_ALARM
          ? Environment.DIRECTORY_ALARMS : type == RingtoneManager.TYPE_NOTIFICATION
          ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES);
      final Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
      // Assets are opened under the folder extra when it is non-empty; other tracks are downloaded
      // from their URI.
      final InputStream in = item.isAsset()
          ? getAssets().open(folder == null || folder.length() == 0 ? item.getUri() : folder + "/" + item.getUri())
          : new URL(item.getUri()).openStream();
      try {
        final OutputStream out = getContentResolver().openOutputStream(uri);
        try {
          final byte[] buffer = new byte[8192];
          for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } finally {
          out.close();
        }
      } finally {
        in.close();
      }
      // This runs after the copy, so the default is set only once the entry holds the full track.
      RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
      sendBroadcast(new Intent(PREFIX + "RINGTONE_SET"));
    } catch (final Exception e) {
      // String.valueOf turns an exception with no message into the text null.
      sendBroadcast(new Intent(PREFIX + "ERROR").putExtra(PREFIX + "ERROR_MESSAGE", String.valueOf(e.getMessage())));
    }
  }
}
