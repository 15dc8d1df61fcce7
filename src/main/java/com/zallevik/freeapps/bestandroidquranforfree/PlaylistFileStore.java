/*
 * Writes one playlist to a private file as a JSON object and reads it back, with a TaskState that
 * callers poll through the is methods. save and load run on the caller's thread. Cancelling is
 * only state being set to CANCELLED from outside, which load checks before reading, between
 * buffers and before parsing. timestamp copies the playlist's expandedMillis after each successful
 * save or load.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves a playlist as JSON to an app-private file and loads it back. The file's timestamp is
 * when the playlist was expanded (or first saved), so saving again does not make it fresher.
 * Loading a missing file throws FileNotFoundException; a file that is not a playlist leaves the
 * store failed. The playlist manager may set state to CANCELLED from another thread.
 */
public class PlaylistFileStore {
  /**
   * Package-private so the playlist manager can cancel by writing it directly, and volatile so a
   * load running on another thread sees the change.
   */
  volatile TaskState state = TaskState.PENDING;
  /** Milliseconds since the epoch, read by load. */
  long timestamp;
  private Playlist playlist;

  public PlaylistFileStore() {
  }

  public PlaylistFileStore(final Playlist playlist) {
    this.playlist = playlist;
  }

  public void save(final Context context, final String filename) throws IOException {
    state = TaskState.RUNNING;
    // A playlist that was never expanded gets the time of its first save, and later saves keep
    // that value.
    if (playlist.expandedMillis == 0) playlist.expandedMillis = System.currentTimeMillis();
    final byte[] data;
    try {
      data = toJson(playlist).toString().getBytes("UTF-8");
    } catch (final JSONException e) {
      state = TaskState.FAILED;
      throw new IOException(e);
    }
    // MODE_PRIVATE replaces any earlier file of that name rather than appending.
    final OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
    try {
      out.write(data);
    } finally {
      out.close();
    }
    timestamp = playlist.expandedMillis;
    state = TaskState.FINISHED;
  }

  public void load(final Context context, final String filename) throws IOException {
    if (state == TaskState.CANCELLED) return;
    state = TaskState.RUNNING;
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    final InputStream in = context.openFileInput(filename);
    try {
      final byte[] buffer = new byte[8192];
      // The loop stops between buffers once cancelled; read returns -1 at the end of the file,
      // which also ends it.
      for (int n; (n = in.read(buffer)) > 0 && state != TaskState.CANCELLED; ) {
        bytes.write(buffer, 0, n);
      }
    } finally {
      in.close();
    }
    // A cancelled load discards what it read and keeps any earlier playlist.
    if (state == TaskState.CANCELLED) return;
    try {
      playlist = fromJson(new JSONObject(bytes.toString("UTF-8")));
      timestamp = playlist.expandedMillis;
      state = TaskState.FINISHED;
    } catch (final JSONException | IllegalArgumentException e) {
      state = TaskState.FAILED;
    }
  }

  /**
   * The context is not used. The result is the playlist given to the constructor, or the last one
   * loaded.
   */
  public Playlist getPlaylist(final Context context) {
    return playlist;
  }

  public boolean isPending() {
    return state == TaskState.PENDING;
  }

  public boolean isRunning() {
    return state == TaskState.RUNNING;
  }

  public boolean isCancelled() {
    return state == TaskState.CANCELLED;
  }

  public boolean isFailed() {
    return state == TaskState.FAILED;
  }

  private static JSONObject toJson(final Playlist playlist) throws JSONException {
    final JSONArray tracks = new JSONArray();
    for (final AudioItem item : playlist.getTracks()) {
      tracks.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
          .put("description", item.getDescription()).put("type", item.getTrackType().name())
          .put("artist", item.getArtist()).put("album", item.getAlbum())
          .put("year", item.getYear()));
    }
    // Playlist and track fields are written under fixed keys that fromJson reads back; the modes
    // and track type are stored by enum name.
    return new JSONObject().put("timestamp", playlist.expandedMillis)
        .put("id", playlist.getId()).put("name", playlist.getName())
        .put("description", playlist.description).put("category", playlist.category)
        .put("iconUrl", playlist.iconUrl).put("language", playlist.language)
        .put("author", playlist.author).put("created", playlist.created)
        .put("modified", playlist.modified).put("currentIndex", playlist.getCurrentIndex())
        .put("playlistMode", playlist.getPlaylistMode().name())
        .put("repeatMode", playlist.getRepeatMode().name()).put("tracks", tracks);
  }

  private static Playlist fromJson(final JSONObject json) throws JSONException {
    final JSONArray tracks = json.getJSONArray("tracks");
    final List<AudioItem> items = new ArrayList<AudioItem>();
    for (int i = 0; i < tracks.length(); i++) {
      final JSONObject track = tracks.getJSONObject(i);
      // Only uri is required for each track. Other missing keys become empty strings, and a
      // missing type parses to FILE.
      items.add(new AudioItem(track.getString("uri"), track.optString("title"),
          track.optString("description"), TrackType.parse(track.optString("type")),
          track.optString("artist"), track.optString("album"), track.optString("year")));
    }
    // id, timestamp and tracks are required and throw JSONException when missing; name and the
    // other playlist fields default to empty or 0.
    final Playlist playlist = new Playlist(json.getString("id"), json.optString("name"), items);
    playlist.expandedMillis = json.getLong("timestamp");
    playlist.description = json.optString("description");
    playlist.category = json.optString("category");
    playlist.iconUrl = json.optString("iconUrl");
    playlist.language = json.optString("language");
    playlist.author = json.optString("author");
    playlist.created = json.optLong("created");
    playlist.modified = json.optLong("modified");
    // A missing currentIndex gives -1, and missing modes give SEQUENTIAL and OFF.
    playlist.setCurrentIndex(json.optInt("currentIndex", -1));
    playlist.setPlaylistMode(PlaylistMode.valueOf(json.optString("playlistMode", "SEQUENTIAL")));
    playlist.setRepeatMode(RepeatMode.valueOf(json.optString("repeatMode", "OFF")));
    return playlist;
  }
}
