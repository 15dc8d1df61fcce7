package com.zallevik.freeapps.bestandroidquranforfree;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: its location (an asset path relative to the playlist folder, or a
 * URL), title, description and type, and the artist, album and year used in the share text.
 * Strings are never null.
 */
public class AudioItem implements Parcelable {
  private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.FILE);

  private final String uri;
  private final String title;
  private final String description;
  private final TrackType type;
  private final String artist;
  private final String album;
  private final String year;

  public AudioItem(final String uri, final String title, final String description,
      final TrackType type) {
    this(uri, title, description, type, "", "", "");
  }

  public AudioItem(final String uri, final String title, final String description,
      final TrackType type, final String artist, final String album, final String year) {
    this.uri = uri == null ? "" : uri;
    this.title = title == null ? "" : title;
    this.description = description == null ? "" : description;
    this.type = type == null ? TrackType.FILE : type;
    this.artist = artist == null ? "" : artist;
    this.album = album == null ? "" : album;
    this.year = year == null ? "" : year;
  }

  /** An item with no location, which is the same as no real item. */
  static AudioItem empty() {
    return EMPTY;
  }

  /** True when both are items at the same location; null is the same as nothing. */
  static boolean areSame(final AudioItem a, final AudioItem b) {
    return a != null && b != null && a.isSameItem(b);
  }

  boolean isSameItem(final AudioItem other) {
    return other != null && uri.length() > 0 && uri.equals(other.uri) && type == other.type;
  }

  public String getUri() {
    return uri;
  }

  public String getTitle() {
    return title;
  }

  public String getDescription() {
    return description;
  }

  public TrackType getTrackType() {
    return type;
  }

  public String getArtist() {
    return artist;
  }

  public String getAlbum() {
    return album;
  }

  public String getYear() {
    return year;
  }

  /** Bundled with the app, opened with AssetManager.openFd. */
  boolean isAsset() {
    return type == TrackType.ASSET;
  }

  /** A remote file, which the audio cache can download. */
  boolean isCacheable() {
    return type == TrackType.FILE;
  }

  /** Remote tracks have a location worth sharing; a bundled asset does not. */
  boolean includeUriInShare() {
    return !isAsset();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(final Parcel out, final int flags) {
    out.writeString(uri);
    out.writeString(title);
    out.writeString(description);
    out.writeString(type.name());
    out.writeString(artist);
    out.writeString(album);
    out.writeString(year);
  }

  public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
    @Override
    public AudioItem createFromParcel(final Parcel in) {
      return new AudioItem(in.readString(), in.readString(), in.readString(),
          TrackType.valueOf(in.readString()), in.readString(), in.readString(), in.readString());
    }

    @Override
    public AudioItem[] newArray(final int size) {
      return new AudioItem[size];
    }
  };
}
