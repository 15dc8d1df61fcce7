/*
 * Collects six tag strings one setter at a time and passes them to MediaMetadata in a fixed order.
 * Every field starts empty, so unset tags stay empty.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

/** Builds MediaMetadata; a null tag becomes an empty string. */
final class TrackMetadataBuilder {
  private String title = "";
  private String artist = "";
  private String album = "";
  private String year = "";
  private String duration = "";
  private String genre = "";

  /**
   * Maps a null tag, as the retriever returns for a missing key, to an empty string.
   */
  private static String text(final String value) {
    return value == null ? "" : value;
  }

  TrackMetadataBuilder setTitle(final String title) {
    this.title = text(title);
    return this;
  }

  TrackMetadataBuilder setArtist(final String artist) {
    this.artist = text(artist);
    return this;
  }

  TrackMetadataBuilder setAlbum(final String album) {
    this.album = text(album);
    return this;
  }

  TrackMetadataBuilder setYear(final String year) {
    this.year = text(year);
    return this;
  }

  TrackMetadataBuilder setDuration(final String duration) {
    this.duration = text(duration);
    return this;
  }

  TrackMetadataBuilder setGenre(final String genre) {
    this.genre = text(genre);
    return this;
  }

  MediaMetadata build() {
    // The arguments follow the constructor order: title, artist, album, year, duration, genre.
    return new MediaMetadata(title, artist, album, year, duration, genre);
  }
}
