package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a playlist directly from a screen's four track arrays (files, titles, descriptions,
 * types), or a bare one with no tracks that the playlist manager then expands.
 */
public class PlaylistBuilder {
  private String id;
  private final List<AudioItem> tracks = new ArrayList<AudioItem>();
  private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
  private RepeatMode repeatMode = RepeatMode.OFF;

  /** The tracks are read with the context given to setTracks. */
  public PlaylistBuilder(final Context context) {
  }

  public PlaylistBuilder setId(final String id) {
    this.id = id;
    return this;
  }

  public PlaylistBuilder setTracks(final Context context, final int files, final int titles,
      final int descriptions, final int types) {
    final Resources res = context.getResources();
    tracks.clear();
    tracks.addAll(readTracks(res.getStringArray(files), res.getStringArray(titles),
        res.getStringArray(descriptions), res.getStringArray(types)));
    return this;
  }

  /** Only automatic loading exists. */
  public PlaylistBuilder setLoadMode(final PlaylistLoadMode loadMode) {
    return this;
  }

  public PlaylistBuilder setPlaylistMode(final PlaylistMode playlistMode) {
    this.playlistMode = playlistMode;
    return this;
  }

  public PlaylistBuilder setRepeatMode(final RepeatMode repeatMode) {
    this.repeatMode = repeatMode;
    return this;
  }

  /** The owning screen is known from the playlist id. */
  public PlaylistBuilder setActivityClassName(final String className) {
    return this;
  }

  /** Returns null without an id. */
  public Playlist build() {
    if (id == null) return null;
    final Playlist playlist = new Playlist(id, id.substring(id.lastIndexOf('/') + 1), tracks);
    playlist.setPlaylistMode(playlistMode);
    playlist.setRepeatMode(repeatMode);
    return playlist;
  }

  /** One item for each entry of the four parallel arrays; a missing title or type is empty. */
  static List<AudioItem> readTracks(final String[] files, final String[] titles,
      final String[] descriptions, final String[] types) {
    final List<AudioItem> items = new ArrayList<AudioItem>();
    for (int i = 0; i < files.length; i++) {
      items.add(new AudioItem(files[i], at(titles, i), at(descriptions, i),
          TrackType.parse(at(types, i))));
    }
    return items;
  }

  private static String at(final String[] values, final int i) {
    return values != null && i < values.length ? values[i] : "";
  }
}
