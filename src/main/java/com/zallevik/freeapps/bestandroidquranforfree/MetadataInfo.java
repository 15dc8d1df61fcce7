package com.zallevik.freeapps.bestandroidquranforfree;

/**
 * A live stream server's status line: current listeners, stream status (non-zero when online),
 * peak and maximum listeners, unique listeners, bitrate and the song playing.
 */
public final class MetadataInfo {
  private static final MetadataInfo EMPTY = new MetadataInfo(new int[6], "");

  private final int[] counts;
  private final String currentSong;

  private MetadataInfo(final int[] counts, final String currentSong) {
    this.counts = counts;
    this.currentSong = currentSong;
  }

  static MetadataInfo empty() {
    return EMPTY;
  }

  /**
   * Parses "current,status,peak,max,unique,bitrate,song", with or without HTML around it; the
   * song may itself hold commas. Returns empty() for anything else.
   */
  static MetadataInfo parse(final String page) {
    final String line = page.replaceAll("<[^>]*>", "").trim();
    final String[] fields = line.split(",", 7);
    if (fields.length < 7) return EMPTY;
    final int[] counts = new int[6];
    try {
      for (int i = 0; i < 6; i++) counts[i] = Integer.parseInt(fields[i].trim());
    } catch (final NumberFormatException e) {
      return EMPTY;
    }
    return new MetadataInfo(counts, fields[6].trim());
  }

  public int getCurrentListeners() {
    return counts[0];
  }

  public int getStatus() {
    return counts[1];
  }

  public int getPeakListeners() {
    return counts[2];
  }

  public int getMaxListeners() {
    return counts[3];
  }

  public int getUniqueListeners() {
    return counts[4];
  }

  public int getBitrate() {
    return counts[5];
  }

  public String getCurrentSong() {
    return currentSong;
  }
}
