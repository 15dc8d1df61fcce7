package com.zallevik.freeapps.bestandroidquranforfree;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream server's status page (7.html beside the stream URL) into MetadataInfo.
 * A page that cannot be read gives MetadataInfo.empty(). A cancelled load tells no one.
 */
public final class StreamInfoLoader extends AsyncTask<String, Void, MetadataInfo>
    implements TrackInfoTask {
  private MetadataListener listener;

  public StreamInfoLoader(final MetadataListener listener) {
    this.listener = listener;
  }

  @Override
  protected MetadataInfo doInBackground(final String... urls) {
    HttpURLConnection connection = null;
    try {
      final String url = urls[0];
      connection = (HttpURLConnection) new URL(
          url.endsWith("/") ? url + "7.html" : url + "/7.html").openConnection();
      connection.setConnectTimeout(15000);
      connection.setReadTimeout(15000);
      // Stream servers send the status page only to browser-like clients.
      connection.setRequestProperty("User-Agent", "Mozilla/5.0");
      final InputStream in = connection.getInputStream();
      final ByteArrayOutputStream page = new ByteArrayOutputStream();
      try {
        final byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0 && !isCancelled(); ) page.write(buffer, 0, n);
      } finally {
        in.close();
      }
      return MetadataInfo.parse(page.toString("UTF-8"));
    } catch (final Exception e) {
      return MetadataInfo.empty();
    } finally {
      if (connection != null) connection.disconnect();
    }
  }

  @Override
  protected void onCancelled() {
    listener = null;
  }

  @Override
  protected void onPostExecute(final MetadataInfo info) {
    if (!isCancelled() && listener != null) listener.onMetadataLoaded(info);
  }
}
