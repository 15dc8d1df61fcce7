/*
 * Keeps one CacheItem per uri and serves the AudioCacheStore calls on it. Getters never add
 * entries: an unknown uri reads as CacheItem.empty(). Setters go through entry, which adds the uri
 * on first use. Only setStatus notifies the listener. writeTo and readFrom define one binary
 * layout, used for both the cache file and the parcel, so the map's contents cross between
 * processes and storage unchanged, except the listener, which is never written.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache map, kept by AudioCacheService, parcelled to the saver and from the loader, and
 * written to a file with writeTo and readFrom. Cached files live in the app's folder on shared
 * storage, named after the hash of their uri.
 */
public class AudioCacheMap implements AudioCacheStore, Parcelable {
  public static final AudioCacheMap EMPTY = new AudioCacheMap();

  /**
   * Insertion order is kept, so writeTo writes entries in the order each uri was first set, and
   * readFrom rebuilds them in that same order.
   */
  private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
  private AudioCacheListener listener;

  public AudioCacheMap() {
  }

  /**
   * Creates the item on demand, so any setter called for an unknown uri adds it to the map and to
   * later saves.
   */
  private CacheItem entry(final String uri) {
    CacheItem item = items.get(uri);
    if (item == null) {
      item = new CacheItem();
      items.put(uri, item);
    }
    return item;
  }

  @Override
  public CacheItem getItem(final String url) {
    final CacheItem item = items.get(url);
    return item == null ? CacheItem.empty() : item;
  }

  @Override
  public boolean contains(final String url) {
    return items.containsKey(url);
  }

  @Override
  public String getCacheFolder() {
    return new File(Environment.getExternalStorageDirectory(),
        "Android/data/com.zallevik.freeapps.bestandroidquranforfree/cache/audio").getPath();
  }

  @Override
  public void setListener(final AudioCacheListener listener) {
    this.listener = listener;
  }

  @Override
  public void setProgress(final String uri, final int progress) {
    entry(uri).progress = progress;
  }

  @Override
  public void setProgressWithStatus(final String uri, final int progress, final CacheState status) {
    // Progress is stored first, so a listener reading the item from onStatusChanged already sees
    // the new progress.
    setProgress(uri, progress);
    setStatus(uri, status);
  }

  @Override
  public CacheState getStatus(final String uri) {
    return getItem(uri).state;
  }

  @Override
  public void setStatus(final String uri, final CacheState status) {
    entry(uri).state = status;
    // Only status changes reach the listener; setProgress, setFlag and setPath change the item
    // silently.
    if (listener != null) listener.onStatusChanged(uri, status);
  }

  @Override
  public String getPath(final String uri) {
    return getItem(uri).path;
  }

  @Override
  public String getTempPath(final String uri) {
    return getPath(uri) + ".part";
  }

  @Override
  public boolean isCached(final String uri) {
    return getItem(uri).cached;
  }

  @Override
  public void setFlag(final String uri, final boolean cached) {
    entry(uri).cached = cached;
  }

  @Override
  public void setPath(final String uri, final String filename) {
    entry(uri).path = filename;
  }

  @Override
  public String createPath(final String uri) {
    final String name = uri.substring(uri.lastIndexOf('/') + 1);
    final int dot = name.lastIndexOf('.');
    return getCacheFolder() + "/" + Integer.toHexString(uri.hashCode())
        + (dot < 0 ? "" : name.substring(dot));
  }

  void writeTo(final DataOutputStream out) throws IOException {
    // Layout: entry count, then per entry the uri, path, progress, state name and cached flag;
    // readFrom must read these in this exact order.
    out.writeInt(items.size());
    for (final Map.Entry<String, CacheItem> e : items.entrySet()) {
      out.writeUTF(e.getKey());
      out.writeUTF(e.getValue().path);
      out.writeInt(e.getValue().progress);
      out.writeUTF(e.getValue().state.name());
      out.writeBoolean(e.getValue().cached);
    }
  }

  static AudioCacheMap readFrom(final DataInputStream in) throws IOException {
    final AudioCacheMap map = new AudioCacheMap();
    // A count of zero or less gives an empty map. A state name not in CacheState makes valueOf
    // throw IllegalArgumentException, and a short stream throws EOFException.
    for (int n = in.readInt(); n > 0; n--) {
      final CacheItem item = map.entry(in.readUTF());
      item.path = in.readUTF();
      item.progress = in.readInt();
      item.state = CacheState.valueOf(in.readUTF());
      item.cached = in.readBoolean();
    }
    return map;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /** The parcel carries the same bytes that writeTo puts in the cache file. */
  @Override
  public void writeToParcel(final Parcel out, final int flags) {
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try {
      writeTo(new DataOutputStream(bytes));
    } catch (final IOException e) {
      // Writing to a ByteArrayOutputStream does not do real I/O, so this is only rethrown
      // unchecked to satisfy the signature.
      throw new IllegalStateException(e);
    }
    out.writeByteArray(bytes.toByteArray());
  }

  public static final Parcelable.Creator<AudioCacheMap> CREATOR =
      new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(final Parcel in) {
          try {
            return readFrom(new DataInputStream(new ByteArrayInputStream(in.createByteArray())));
          } catch (final IOException e) {
            throw new IllegalStateException(e);
          }
        }

        @Override
        public AudioCacheMap[] newArray(final int size) {
          return new AudioCacheMap[size];
        }
      };
}
