/*
 * Drives each of the five screens in SCREENS through the same user actions under Robolectric and
 * checks playback, seeking, shuffle and repeat settings, sharing, ringtone setting, refusals on a
 * missing row, and rotation. Each test launches screens through one Host and acts through small
 * static helpers that fake menu picks, context-menu picks and view lookups. Between an action and
 * its asserts the test calls host.run(), and the asserts then read the AudioService state, the
 * views and the stored preferences. Two tests cover only Audio50505's expandable playlist, and one
 * covers only the two screens whose third row is remote. TrackInfoTest reuses SCREENS and the
 * static helpers.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The jobs every screen does, each run on the five screens as the launcher opens them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
  /**
   * Adding a screen here runs every looped test on it, so it must show the same view ids and a
   * list of at least two rows, since rows 0 and 1 are clicked.
   */
  static final List<Class<? extends Activity>> SCREENS = List.of(Audio50370.class, Audio50505.class,
      Audio50548.class, Audio50554.class, Audio50558.class);

  /**
   * Prefix for the extra key read from the ringtone service intent.
   */
  private static final String P = "com.zallevik.freeapps.bestandroidquranforfree.";
  /**
   * Indexed by group - 1 alongside kinds in the ringtone test, so the order ringtone,
   * notification, alarm must match there.
   */
  private static final String[] RINGTONE_SETTINGS = {Settings.System.RINGTONE,
      Settings.System.NOTIFICATION_SOUND, Settings.System.ALARM_ALERT};
  /**
   * JUnit makes a new test instance per test method, so each test gets its own Host.
   */
  private final Host host = new Host();

  /**
   * Fakes an action-bar menu pick by wrapping a Robolectric item in the ActionBarSherlock wrapper
   * and calling the handler directly; it returns whether the screen handled the id, and the cast
   * throws ClassCastException for a screen that is not a SherlockListActivity.
   */
  static boolean option(Activity screen, int id) {
    return ((com.actionbarsherlock.app.SherlockListActivity) screen)
        .onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(id)));
  }

  /**
   * Fakes a context-menu pick: the group chooses the action (here 1 to 3 for the ringtone kinds, 4
   * for share, 6 for info) and the item id carries the row position, so position 9 points past the
   * list.
   */
  static boolean longPress(Activity screen, int group, int position) {
    RoboMenuItem item = new RoboMenuItem(position);
    item.setGroupId(group);
    return screen.onContextItemSelected(item);
  }

  static String text(Activity screen, int id) {
    return ((TextView) screen.findViewById(id)).getText().toString();
  }

  /**
   * Only VISIBLE counts, so INVISIBLE and GONE both read as not shown.
   */
  static boolean shown(Activity screen, int id) {
    return screen.findViewById(id).getVisibility() == View.VISIBLE;
  }

  @Test
  public void tappingARowPlaysIt() {
    for (Class<? extends Activity> type : SCREENS) {
      Activity screen = host.launch(type);
      ListView list = screen.findViewById(android.R.id.list);
      // Clicking row 0 starts it, and the title shown must be that row's title.
      shadowOf(list).performItemClick(0);
      host.run();
      AudioService service = host.audioService();
      assertTrue(type.getSimpleName(), service.isPlaying());
      assertEquals(((AudioItem) list.getAdapter().getItem(0)).getTitle(), text(screen, R.id.track_title));
      assertTrue(shown(screen, R.id.pause));
      assertFalse(shown(screen, R.id.play));
      screen.findViewById(R.id.pause).performClick();
      host.run();
      assertTrue(service.isPaused());
      assertTrue(shown(screen, R.id.play));
      screen.findViewById(R.id.play).performClick();
      host.run();
      assertTrue(service.isPlaying());
      screen.findViewById(R.id.next).performClick();
      host.run();
      assertEquals(1, service.getPlaylist().getCurrentIndex());
      // From index 1, two prev presses are needed, and the assert below shows the index ends at 0
      // rather than wrapping.
      screen.findViewById(R.id.prev).performClick();
      screen.findViewById(R.id.prev).performClick();
      host.run();
      assertEquals(0, service.getPlaylist().getCurrentIndex());
      assertTrue(option(screen, R.id.stop));
      host.run();
      assertTrue(service.isStopped());
      assertEquals("0:00", text(screen, R.id.time_current));
    }
  }

  @Test
  public void draggingTheSeekBarSeeks() {
    for (Class<? extends Activity> type : SCREENS) {
      Activity screen = host.launch(type);
      shadowOf((ListView) screen.findViewById(android.R.id.list)).performItemClick(0);
      host.run();
      SeekBar bar = screen.findViewById(R.id.seekbar);
      // Every screen's first row is expected to last 60000 ms, which the total label shows as
      // 1:00.
      assertEquals(type.getSimpleName(), 60000, bar.getMax());
      assertEquals("1:00", text(screen, R.id.time_total));
      // Calls the listener directly with fromUser true, as a drag would; 30000 ms should land at
      // 30 s and read 0:30.
      shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30000, true);
      host.run();
      // Integer division accepts any position from 30000 to 30999 ms.
      assertEquals(30, host.audioService().getPosition() / 1000);
      assertEquals("0:30", text(screen, R.id.time_current));
      assertTrue(option(screen, R.id.stop));
      host.run();
    }
  }

  @Test
  public void shuffleAndRepeatAreKeptAndShown() {
    for (Class<? extends Activity> type : SCREENS) {
      Activity screen = host.launch(type);
      android.content.SharedPreferences prefs = screen.getSharedPreferences(
          "com.zallevik.freeapps.bestandroidquranforfree.AudioActivity", Context.MODE_PRIVATE);
      // All screens share one preferences file named for AudioActivity, so it is cleared for each
      // screen to start from the same state, whatever the earlier pass left.
      prefs.edit().clear().commit();
      screen.findViewById(R.id.indicator_shuffle_box).performClick();
      assertEquals(type.getSimpleName(), "SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
      assertEquals("Shuffle is on.", ShadowToast.getTextOfLatestToast());
      option(screen, R.id.shuffle_mode_off);
      assertEquals("SEQUENTIAL", prefs.getString("PLAYLIST_MODE", null));
      // The indicator cycles off, one track, all tracks, off.
      String[] toasts = {screen.getString(R.string.repeating_current_song),
          screen.getString(R.string.repeating_all_songs), screen.getString(R.string.repeat_is_off)};
      String[] modes = {"ONE_TRACK", "ALL_TRACKS", "OFF"};
      // Three taps walk the whole cycle and end on OFF, which the drawable check below relies on.
      for (int i = 0; i < 3; i++) {
        screen.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        assertEquals(modes[i], prefs.getString("REPEAT_MODE", null));
      }
      // getCreatedFromResId tells which drawable resource the indicator image was built from.
      assertEquals(R.drawable.ic_indicator_repeat_off, shadowOf(((android.widget.ImageView)
          screen.findViewById(R.id.indicator_repeat)).getDrawable()).getCreatedFromResId());
      // The menu option sets the repeat mode directly instead of stepping the cycle.
      option(screen, R.id.repeat_mode_single);
      assertEquals("ONE_TRACK", prefs.getString("REPEAT_MODE", null));
    }
  }

  @Test
  public void sharingSendsTheListeningToText() {
    for (Class<? extends Activity> type : SCREENS) {
      Activity screen = host.launch(type);
      assertTrue(longPress(screen, 4, 0));
      // getNextStartedActivity removes the recorded intent, so each share is read once.
      Intent sent = shadowOf(screen).getNextStartedActivity();
      assertEquals(type.getSimpleName(), Intent.ACTION_SEND, sent.getAction());
      String title = ((AudioItem) ((ListView) screen.findViewById(android.R.id.list)).getAdapter().getItem(0)).getTitle();
      assertEquals(screen.getString(R.string.listening_to, title), sent.getStringExtra(Intent.EXTRA_TEXT));
    }
  }

  @Test
  public void ringtoneNotificationAndAlarmWhereEnabled() {
    int[] kinds = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
    for (Class<? extends Activity> type : SCREENS) {
      Activity screen = host.launch(type);
      for (int group = 1; group <= 3; group++) {
        longPress(screen, group, 0);
        // A null intent means this screen started no service for the sound kind.
        Intent sent = shadowOf(host.app).peekNextStartedService();
        // Audio50370 turns the three sounds off.
        assertEquals(type.getSimpleName(), type != Audio50370.class, sent != null);
        if (sent == null) continue;
        assertEquals(kinds[group - 1], sent.getIntExtra(P + "SetRingtoneService.RINGTONE_TYPE", 0));
        // Clearing the system setting first means a non-null default after host.run() comes from
        // the started service, not from an earlier value.
        Settings.System.putString(host.app.getContentResolver(), RINGTONE_SETTINGS[group - 1], null);
        host.run();
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(host.app, kinds[group - 1]));
      }
    }
  }

  @Test
  public void goToCurrentTrackAndRotation() {
    for (Class<? extends Activity> type : SCREENS) {
      // Built with a controller instead of host.launch so the same screen can be recreated later.
      ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
      host.run();
      Activity screen = controller.get();
      // With nothing played yet, the option is still handled but only toasts no_current_track.
      assertTrue(option(screen, R.id.goto_current_track));
      assertEquals(type.getSimpleName(), screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
      shadowOf((ListView) screen.findViewById(android.R.id.list)).performItemClick(1);
      host.run();
      // After recreate, the new instance must show the service's now-playing text, the pause
      // button and index 1.
      controller.recreate();
      host.run();
      Activity again = controller.get();
      assertEquals(host.audioService().getNowPlayingText(), text(again, R.id.track_title));
      assertTrue(shown(again, R.id.pause));
      assertEquals(1, host.audioService().getPlaylist().getCurrentIndex());
    }
  }

  @Test
  public void theShareTextNamesTheTrackAndItsParts() {
    for (Class<? extends Activity> type : SCREENS) {
      Activity screen = host.launch(type);
      // Replaces the list with two known rows: a remote FILE with all three parts and an ASSET
      // with only the middle part.
      setPlaylist(screen, new Playlist("x/share", "share", List.of(
          new AudioItem("http://media.example.org/t.mp3", "T", "", TrackType.FILE, "A", "B", "Y"),
          new AudioItem("t.wav", "U", "", TrackType.ASSET, "", "B", ""))));
      // Audio50370 puts the album and year before the artist.
      String parts = type == Audio50370.class ? "B, Y, A" : "A, B, Y";
      // Empty parts are left out and only the remote row gets its address appended, so the asset
      // row with parts "", B, "" reads U (B).
      String[] expected = {"T (" + parts + ") http://media.example.org/t.mp3", "U (B)"};
      for (int i = 0; i < 2; i++) {
        longPress(screen, 4, i);
        assertEquals(type.getSimpleName(), screen.getString(R.string.listening_to, expected[i]),
            shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
      }
      // The share option shares the playing row, here row 1, so it must give the same text as the
      // long-press on row 1.
      shadowOf((ListView) screen.findViewById(android.R.id.list)).performItemClick(1);
      host.run();
      assertTrue(option(screen, R.id.share));
      assertEquals(screen.getString(R.string.listening_to, expected[1]),
          shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }
  }

  @Test
  public void aShareOrInfoRequestOnAMissingItemIsRefused() {
    for (Class<? extends Activity> type : SCREENS) {
      Activity screen = host.launch(type);
      // Position 9 is past the end of the list, so the share is refused with a toast and no
      // intent.
      longPress(screen, 4, 9);
      assertEquals(type.getSimpleName(), screen.getString(R.string.error_could_not_get_selected_item),
          ShadowToast.getTextOfLatestToast());
      assertEquals(null, shadowOf(screen).getNextStartedActivity());
      // An info request (group 6) on the same missing row must open no dialog.
      longPress(screen, 6, 9);
      host.run();
      assertEquals(null, org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }
  }

  @Test
  public void refreshExpandsTheExpandablePlaylistAgain() {
    Audio50505 screen = host.launch(Audio50505.class);
    // Kept to check that refresh installs a new Playlist object that is still the same playlist.
    Playlist before = screen.playlist;
    assertTrue(option(screen, R.id.refresh));
    // peekNextStartedService reads the intent without removing it.
    Intent expand = shadowOf(host.app).peekNextStartedService();
    assertEquals("com.zallevik.freeapps.bestandroidquranforfree.Audio50505.PlaylistManager.action.EXPAND", expand.getAction());
    host.run();
    assertTrue(screen.playlist != before && screen.playlist.isSamePlaylist(before));
    assertEquals(2, ((ListView) screen.findViewById(android.R.id.list)).getAdapter().getCount());
    assertEquals(PlaylistStatus.SAVED, Audio50505_PlaylistManager.readStatus(screen));
  }

  @Test
  public void theExpandablePlaylistIsSavedOnStopAndLoadedOnRestart() {
    ActivityController<Audio50505> controller = Robolectric.buildActivity(Audio50505.class).setup();
    host.run();
    // The activity must be paused before it is stopped, and stopping sends SAVE to the playlist
    // manager.
    controller.pause().stop();
    Intent save = shadowOf(host.app).peekNextStartedService();
    assertEquals("com.zallevik.freeapps.bestandroidquranforfree.Audio50505.PlaylistManager.action.SAVE", save.getAction());
    host.run();
    assertEquals(PlaylistStatus.SAVED, Audio50505_PlaylistManager.readStatus(controller.get()));
    // Restarting after stop sends LOAD, and the reloaded list again has two rows.
    controller.restart();
    Intent load = shadowOf(host.app).peekNextStartedService();
    assertEquals("com.zallevik.freeapps.bestandroidquranforfree.Audio50505.PlaylistManager.action.LOAD", load.getAction());
    host.run();
    assertEquals(2, ((ListView) controller.get().findViewById(android.R.id.list)).getAdapter().getCount());
  }

  @Test
  public void aTrackThatCannotBePlayedShowsTheError() {
    // Only these two screens, whose third row is used as the failing remote track.
    for (Class<? extends Activity> type : List.of(Audio50370.class, Audio50554.class)) {
      Activity screen = host.launch(type);
      ListView list = screen.findViewById(android.R.id.list);
      AudioItem remote = (AudioItem) list.getAdapter().getItem(2);
      // Makes the shadow media player throw IOException for that row's source, so playing it
      // fails.
      org.robolectric.shadows.ShadowMediaPlayer.addException(
          org.robolectric.shadows.util.DataSource.toDataSource(remote.getUri()), new java.io.IOException("unreachable"));
      shadowOf(list).performItemClick(2);
      host.run();
      // The error text replaces the track title, and play is shown again since nothing plays.
      assertTrue(type.getSimpleName(), text(screen, R.id.track_title).startsWith("Unable to play " + remote.getTitle()));
      assertTrue(shown(screen, R.id.play));
    }
  }

  /** Puts a playlist on the screen as a reload would. */
  private static void setPlaylist(Activity screen, Playlist playlist) {
    try {
      // getDeclaredField finds only a field declared on the screen class itself, not one it
      // inherits.
      screen.getClass().getDeclaredField("playlist").set(screen, playlist);
    } catch (ReflectiveOperationException e) {
      // A missing field fails the test instead of being skipped.
      throw new AssertionError(e);
    }
    ((ListView) screen.findViewById(android.R.id.list)).setAdapter(
        new PlaylistAdapter(screen, playlist, R.layout.audio_list_row_audio50370));
  }
}
