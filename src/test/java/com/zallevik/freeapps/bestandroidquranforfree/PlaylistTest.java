/*
 * Plain JUnit tests of the Playlist rules, with no Android runtime involved. playlist builds n
 * ASSET items, t0.wav with title T0 and so on, under the given id; the tests cover index bounds,
 * moving under each repeat mode and advance reason, shuffling, and the difference between the same
 * playlist and the same object.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The playlist rules that the screens and the service rest on. */
public class PlaylistTest {
  private static Playlist playlist(String id, int tracks) {
    List<AudioItem> items = new ArrayList<AudioItem>();
    // Item i has the uri "t" + i + ".wav" and the title "T" + i, which indexOfUri relies on.
    for (int i = 0; i < tracks; i++) items.add(new AudioItem("t" + i + ".wav", "T" + i, "", TrackType.ASSET));
    return new Playlist(id, "p", items);
  }

  @Test
  public void indexBounds() {
    Playlist p = playlist("f/p", 3);
    assertNull(p.getItem(-1));
    assertNull(p.getItem(3));
    assertFalse(p.isValidIndex(3));
    // An out-of-range index leaves no current track (-1) rather than clamping to the last one.
    p.setCurrentIndex(7);
    assertEquals(-1, p.getCurrentIndex());
    assertNull(p.getCurrentItem());
    // -1 never counts as the current index, even while no track is current.
    assertFalse(p.isCurrentIndex(-1));
  }

  @Test
  public void nextAndPreviousUnderEachRepeatMode() {
    Playlist p = playlist("f/p", 3);
    p.setCurrentIndex(2);
    // With repeat OFF, a manual next from the last track returns false and stays put.
    assertFalse(p.moveToNext(AdvanceReason.MANUAL));
    assertEquals(2, p.getCurrentIndex());
    p.setRepeatMode(RepeatMode.ONE_TRACK);
    // ONE_TRACK replays the same index after a completed track, but a manual next at the end still
    // returns false.
    assertTrue(p.moveToNext(AdvanceReason.COMPLETED));
    assertEquals(2, p.getCurrentIndex());
    assertFalse(p.moveToNext(AdvanceReason.MANUAL));
    p.setRepeatMode(RepeatMode.ALL_TRACKS);
    // ALL_TRACKS wraps both ways: from 2 to 0 on next, and from 0 back to 2 on previous.
    assertTrue(p.moveToNext(AdvanceReason.COMPLETED));
    assertEquals(0, p.getCurrentIndex());
    assertTrue(p.moveToPrevious());
    assertEquals(2, p.getCurrentIndex());
    p.setRepeatMode(RepeatMode.OFF);
    p.setCurrentIndex(0);
    // With repeat OFF, previous from index 0 returns false and stays put.
    assertFalse(p.moveToPrevious());
    assertEquals(0, p.getCurrentIndex());
  }

  @Test
  public void shuffleKeepsTheCurrentTrackAndChangesTheOrder() {
    // With 40 tracks, a shuffle that leaves the order unchanged is very unlikely, so hasSameOrder
    // is expected to be false.
    Playlist p = playlist("f/p", 40);
    Playlist copy = playlist("f/p", 40);
    p.setCurrentIndex(5);
    AudioItem current = p.getCurrentItem();
    assertTrue(p.hasSameOrder(copy));
    p.shuffle();
    // The current item stays the same object after the shuffle, whatever index it moves to.
    assertSame(current, p.getCurrentItem());
    assertFalse(p.hasSameOrder(copy));
    assertEquals(40, p.size());
  }

  @Test
  public void samePlaylistIsNotSameObject() {
    Playlist a = playlist("f/p", 2);
    Playlist b = playlist("f/p", 2);
    // Two distinct objects with the same id and tracks count as the same playlist but not as
    // identical.
    assertTrue(a.isSamePlaylist(b));
    assertFalse(a.isIdenticalTo(b));
    assertFalse(a.isSamePlaylist(null));
    assertFalse(a.isSamePlaylist(playlist("f/q", 2)));
    // The folder is the part of the id before the slash.
    assertEquals("f", a.getFolder());
    assertEquals(1, a.indexOfUri("t1.wav"));
    assertEquals(-1, a.indexOfUri("none"));
  }
}
