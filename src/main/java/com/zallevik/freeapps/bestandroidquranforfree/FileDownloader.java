/*
 * Handles download intents one at a time on the IntentService worker thread. Cancellation bypasses
 * the queue: onStartCommand, on the main thread, records the uri in a shared field that the copy
 * loop checks between buffers. Each download writes to a ".part" file, then renames it to the
 * target, and reports its outcome by broadcast.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads FROM_URI to TO_PATH, one file at a time, sending the ACCEPT_HEADER and refusing the
 * UNACCEPTABLE_MIME_TYPES. The file is written beside its path and renamed when complete.
 * CANCEL with the same FROM_URI stops a running download. Answers with DOWNLOADING, then
 * DOWNLOADED, CANCELLED or ERROR (with ERROR_MESSAGE).
 */
public class FileDownloader extends IntentService {
  private static final String P = "com.zallevik.freeapps.bestandroidquranforfree.";
  static final String ACTION_CANCEL = P + "FileDownloader.action.CANCEL";

  /**
   * Volatile because the main thread writes it and the worker thread reads it. Only one uri is
   * held, so a later cancel replaces an earlier one.
   */
  private volatile String cancelledUri;

  public FileDownloader() {
    super("FileDownloader");
  }

  @Override
  public int onStartCommand(final Intent intent, final int flags, final int startId) {
    // A cancel must reach the running download, not wait behind it in the queue.
    if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
      cancelledUri = intent.getStringExtra(P + "extra.FROM_URI");
    }
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  protected void onHandleIntent(final Intent intent) {
    // The queued cancel intent itself also reaches here and is dropped; its work was done in
    // onStartCommand.
    if (intent == null || ACTION_CANCEL.equals(intent.getAction())) return;
    final String from = intent.getStringExtra(P + "extra.FROM_URI");
    final String to = intent.getStringExtra(P + "extra.TO_PATH");
    final boolean autoplay = intent.getBooleanExtra(P + "extra.AUTOPLAY", false);
    final File target = new File(to);
    // An existing target without OVERWRITE is reported as DOWNLOADED at once, with no network
    // request.
    if (target.exists() && !intent.getBooleanExtra(P + "extra.OVERWRITE", false)) {
      sendBroadcast(send("DOWNLOADED", from).putExtra(P + "extra.TO_PATH", to)
          .putExtra(P + "extra.AUTOPLAY", autoplay));
      return;
    }
    final File part = new File(to + ".part");
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection) new URL(from).openConnection();
      connection.setConnectTimeout(15000);
      connection.setReadTimeout(15000);
      final String accept = intent.getStringExtra(P + "extra.ACCEPT_HEADER");
      if (accept != null) connection.setRequestProperty("Accept", accept);
      final int code = connection.getResponseCode();
      // Error statuses become exceptions, so they reach the ERROR broadcast through the catch
      // below.
      if (code >= 400) throw new Exception("HTTP " + code);
      final String type = connection.getContentType();
      final ArrayList<String> refused =
          intent.getStringArrayListExtra(P + "extra.UNACCEPTABLE_MIME_TYPES");
      // Parameters are stripped first: "audio/mpeg; charset=x" is checked as "audio/mpeg".
      if (type != null && refused != null && refused.contains(type.split(";")[0].trim())) {
        throw new Exception("Unacceptable type " + type);
      }
      sendBroadcast(send("DOWNLOADING", from).putExtra(P + "extra.TO_PATH", to));
      final InputStream in = connection.getInputStream();
      final OutputStream out = new FileOutputStream(part);
      try {
        final byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
          // Checked before each write, so a cancel stops within one buffer of 8192 bytes.
          if (from.equals(cancelledUri)) break;
          out.write(buffer, 0, n);
        }
      } finally {
        out.close();
        in.close();
      }
      // The flag is cleared only when it names this download; a cancel aimed at another uri stays
      // pending.
      if (from.equals(cancelledUri)) {
        cancelledUri = null;
        part.delete();
        sendBroadcast(send("CANCELLED", from));
      } else if (part.renameTo(target)) {
        sendBroadcast(send("DOWNLOADED", from).putExtra(P + "extra.TO_PATH", to)
            .putExtra(P + "extra.AUTOPLAY", autoplay));
      } else {
        throw new Exception("Unable to write " + to);
      }
    } catch (final Exception e) {
      // Only the partial file is removed; an existing target is left as it was.
      part.delete();
      // String.valueOf turns a null message into the text "null" rather than a missing extra.
      sendBroadcast(send("ERROR", from).putExtra(P + "extra.ERROR_MESSAGE", String.valueOf(e.getMessage())));
    } finally {
      if (connection != null) connection.disconnect();
    }
  }

  private Intent send(final String name, final String from) {
    return new Intent(P + "FileDownloader.broadcast." + name).addCategory(Intent.CATEGORY_DEFAULT)
        .putExtra(P + "extra.FROM_URI", from);
  }
}
