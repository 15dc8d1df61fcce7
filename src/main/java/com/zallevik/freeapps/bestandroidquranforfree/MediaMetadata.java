/*
 * Immutable holder of six tag strings. empty() hands out one shared instance, built by a
 * TrackMetadataBuilder with no tags set.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

/** Tags read from an audio file; a missing tag is an empty string, never null. */
public final class MediaMetadata {
  private static final MediaMetadata EMPTY = new TrackMetadataBuilder().build();

  private final String title;
  private final String artist;
  private final String album;
  private final String year;
  private final String duration;
  private final String genre;

  /**
   * Stores the values as given, without replacing null, so the non-null rule depends on the
   * caller.
   */
  MediaMetadata(final String title, final String artist, final String album, final String year,
      final String duration, final String genre) {
    this.title = title;
    this.artist = artist;
    this.album = album;
    this.year = year;
    this.duration = duration;
    this.genre = genre;
  }

  static MediaMetadata empty() {
    return EMPTY;
  }

  public String getTitle() {
    return title;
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

  public String getDuration() {
    return duration;
  }

  public String getGenre() {
    return genre;
  }
}
