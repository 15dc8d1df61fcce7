package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * An ordered list of tracks with a current index (-1 for none), shuffle and repeat modes and the
 * player's state. Its id is "folder/name": bundled tracks live in the assets under that folder.
 */
public class Playlist {
  private final String id;
  private final String name;
  private final List<AudioItem> items = new ArrayList<AudioItem>();
  private int currentIndex = -1;
  private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
  private RepeatMode repeatMode = RepeatMode.OFF;
  private PlayerState playerState = PlayerState.Stopped;
  String description = "";
  String category = "";
  String iconUrl = "";
  String language = "";
  String author = "";
  long created;
  long modified;
  /** When the tracks were last expanded, in milliseconds; 0 when never. */
  long expandedMillis;

  Playlist(final String id, final String name, final List<AudioItem> tracks) {
    this.id = id == null ? "" : id;
    this.name = name == null ? "" : name;
    if (tracks != null) items.addAll(tracks);
  }

  /**
   * True when the playlist manager builds the playlist instead of the activity: one of the
   * tracks is a podcast feed, whose episodes are only known after expanding it.
   */
  static boolean isExpandable(final Context context, final int typesArray, final int filesArray) {
    final Resources res = context.getResources();
    final String[] types = res.getStringArray(typesArray);
    final String[] files = res.getStringArray(filesArray);
    for (int i = 0; i < types.length && i < files.length; i++) {
      if (TrackType.parse(types[i]) == TrackType.PODCAST && files[i].trim().length() > 0) {
        return true;
      }
    }
    return false;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  public String getCategory() {
    return category;
  }

  public String getIconUrl() {
    return iconUrl;
  }

  public String getLanguage() {
    return language;
  }

  public String getAuthor() {
    return author;
  }

  public long getCreated() {
    return created;
  }

  public long getModified() {
    return modified;
  }

  /** A copy of the tracks in their current order. */
  public List<AudioItem> getTracks() {
    return new ArrayList<AudioItem>(items);
  }

  /** The asset folder: the id up to its last slash, or "" when it has none. */
  public String getFolder() {
    final int slash = id.lastIndexOf('/');
    return slash < 0 ? "" : id.substring(0, slash);
  }

  public int size() {
    return items.size();
  }

  /** The item at index, or null when the index is out of range. */
  public AudioItem getItem(final int index) {
    return isValidIndex(index) ? items.get(index) : null;
  }

  /** The key under which the audio cache keeps the track at index. */
  public String getItemKey(final int index) {
    final AudioItem item = getItem(index);
    return item == null ? null : item.getUri();
  }

  public boolean isValidIndex(final int index) {
    return index >= 0 && index < items.size();
  }

  public int getCurrentIndex() {
    return currentIndex;
  }

  public void setCurrentIndex(final int index) {
    currentIndex = isValidIndex(index) ? index : -1;
  }

  public boolean isCurrentIndex(final int index) {
    return index != -1 && index == currentIndex;
  }

  public AudioItem getCurrentItem() {
    return getItem(currentIndex);
  }

  public int indexOf(final AudioItem item) {
    return items.indexOf(item);
  }

  public int indexOfUri(final String uri) {
    for (int i = 0; uri != null && i < items.size(); i++) {
      if (uri.equals(items.get(i).getUri())) return i;
    }
    return -1;
  }

  /** The same logical playlist (same id), whether or not it is the same object. */
  public boolean isSamePlaylist(final Playlist other) {
    return other != null && id.length() > 0 && id.equals(other.id);
  }

  public boolean isIdenticalTo(final Object other) {
    return this == other;
  }

  /** The same tracks in the same order. */
  public boolean hasSameOrder(final Playlist other) {
    if (other == null || other.size() != size()) return false;
    for (int i = 0; i < items.size(); i++) {
      if (!AudioItem.areSame(items.get(i), other.items.get(i))) return false;
    }
    return true;
  }

  /** Puts the tracks in random order; the current track stays current. */
  public void shuffle() {
    final AudioItem current = getCurrentItem();
    Collections.shuffle(items, new Random());
    if (current != null) currentIndex = items.indexOf(current);
  }

  /**
   * Moves to the next track and returns false when there is none. A finished track repeats under
   * ONE_TRACK; the end of the list wraps under ALL_TRACKS.
   */
  public boolean moveToNext(final AdvanceReason reason) {
    if (items.isEmpty()) return false;
    if (repeatMode == RepeatMode.ONE_TRACK && reason == AdvanceReason.COMPLETED && currentIndex >= 0) {
      return true;
    }
    if (currentIndex + 1 < items.size()) {
      currentIndex++;
    } else if (repeatMode == RepeatMode.ALL_TRACKS) {
      currentIndex = 0;
    } else {
      return false;
    }
    return true;
  }

  /** Moves to the previous track; the start of the list wraps only under ALL_TRACKS. */
  public boolean moveToPrevious() {
    if (items.isEmpty()) return false;
    if (currentIndex > 0) {
      currentIndex--;
    } else if (repeatMode == RepeatMode.ALL_TRACKS) {
      currentIndex = items.size() - 1;
    } else {
      currentIndex = 0;
      return false;
    }
    return true;
  }

  public PlaylistMode getPlaylistMode() {
    return playlistMode;
  }

  public void setPlaylistMode(final PlaylistMode playlistMode) {
    if (playlistMode != null) this.playlistMode = playlistMode;
  }

  public RepeatMode getRepeatMode() {
    return repeatMode;
  }

  public void setRepeatMode(final RepeatMode repeatMode) {
    if (repeatMode != null) this.repeatMode = repeatMode;
  }

  public PlayerState getPlayerState() {
    return playerState;
  }

  public void setPlayerState(final PlayerState playerState) {
    if (playerState != null) this.playerState = playerState;
  }
}
