/*
 * Runs MediaMetadataRetriever on a background thread against the first URL passed to execute, then
 * hands the tags to the listener on the UI thread. Missing tags become empty strings through
 * TrackMetadataBuilder.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Reads a remote file's tags into MediaMetadata; a file that cannot be read gives
 * MediaMetadata.empty(). A cancelled load tells no one.
 */
public final class RemoteInfoTask extends AsyncTask<String, Void, MediaMetadata>
    implements TrackInfoTask {
  private MediaMetadataListener listener;

  public RemoteInfoTask(final MediaMetadataListener listener) {
    this.listener = listener;
  }

  @Override
  protected MediaMetadata doInBackground(final String... urls) {
    final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      // The URL is passed with an empty header map, as a remote data source.
      retriever.setDataSource(urls[0], new HashMap<String, String>());
      return new TrackMetadataBuilder()
          .setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
          .setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST))
          .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
          .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
          .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
          .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
          .build();
    } catch (final RuntimeException e) {
      // setDataSource throws a RuntimeException when the source cannot be opened, and that yields
      // empty metadata.
      return MediaMetadata.empty();
    } finally {
      try {
        retriever.release();
      } catch (final Exception e) {
        // Nothing is left to free.
      }
    }
  }

  @Override
  protected void onCancelled() {
    // Dropping the listener means a cancelled task holds no reference to it and cannot report.
    listener = null;
  }

  @Override
  protected void onPostExecute(final MediaMetadata metadata) {
    if (!isCancelled() && listener != null) listener.onMetadataExtracted(metadata);
  }
}
