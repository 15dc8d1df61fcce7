/*
 * Exercises the per-screen playlist manager services by calling their intent handlers directly and
 * reading back broadcasts and the STATUS preference. Load, expand and save all use
 * Audio50505_playlist.json in the app's files directory. expand() first sets
 * Audio50505_PlaylistManager's static current playlist, then builds an intent that fills it from
 * resource arrays and saves it. Each manager class keeps its own static current playlist, so the
 * cancel test copies the list across by reflection, and the round-trip test clears it so a load
 * must rebuild it from the file. The last test runs PlaylistExpander directly against an RSS feed
 * served on loopback.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.IntentServiceController;

import java.io.File;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The playlist manager's jobs, driven with the intents a screen sends. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
  /**
   * Package prefix that every manager's actions, broadcasts and preference names start with.
   */
  private static final String P = "com.zallevik.freeapps.bestandroidquranforfree.";
  /**
   * Namespace of the Audio50505 manager; actions() strips it from every broadcast it reads.
   */
  private static final String NS = P + "Audio50505.PlaylistManager.";
  /**
   * Written by expand and save, and read by load.
   */
  private static final String FILE = "Audio50505_playlist.json";
  /** The screens' managers and their near-copies. */
  private static final List<String> MANAGERS = List.of("Audio50370", "Audio50505", "Audio50548",
      "Audio50552", "Audio50554", "Audio50555", "Audio50556", "Audio50558");

  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * Finds the class P + screen + "_PlaylistManager" by name and creates the service; the intent is
   * handled only once handleIntent is called.
   */
  @SuppressWarnings("unchecked")
  private static IntentServiceController<? extends IntentService> manager(String screen, Intent intent)
      throws ClassNotFoundException {
    return Robolectric.buildIntentService(
        (Class<? extends IntentService>) Class.forName(P + screen + "_PlaylistManager"), intent).create();
  }

  /**
   * Reads STATUS from the preferences named P + screen + ".PlaylistManager"; the result is null if
   * it was never written.
   */
  private String status(String screen) {
    return app.getSharedPreferences(P + screen + ".PlaylistManager", 0).getString("STATUS", null);
  }

  /**
   * Each call builds a fresh service, while the static current playlist carries over between
   * calls.
   */
  private Audio50505_PlaylistManager manager() {
    return Robolectric.buildService(Audio50505_PlaylistManager.class).create().get();
  }

  /**
   * maxAge is in milliseconds; a saved list older than that must load as STALE.
   */
  private Intent load(long maxAge) {
    return new Intent(NS + "action.LOAD")
        .putExtra(Audio50505_PlaylistManager.EXTRA_FILENAME, FILE)
        .putExtra(Audio50505_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, maxAge);
  }

  /**
   * Also sets the static current playlist to an empty list whose id starts with the folder
   * Audio50505, the list the EXPAND fills.
   */
  private Intent expand() {
    Audio50505_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder(app)
        .setId("Audio50505/playlist_406919_359128_50505").build());
    return new Intent(NS + "action.EXPAND")
        .putExtra(Audio50505_PlaylistManager.EXTRA_FILES_RES_ID, R.array.Audio50505_track_files)
        .putExtra(Audio50505_PlaylistManager.EXTRA_TITLES_RES_ID, R.array.Audio50505_track_titles)
        .putExtra(Audio50505_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, R.array.Audio50505_track_descriptions)
        .putExtra(Audio50505_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, R.array.Audio50505_track_types)
        .putExtra(Audio50505_PlaylistManager.EXTRA_FILENAME, FILE)
        .putExtra(Audio50505_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, true);
  }

  private Intent lastBroadcast() {
    List<Intent> sent = shadowOf(app).getBroadcastIntents();
    return sent.get(sent.size() - 1);
  }

  private List<String> actions() {
    List<String> names = new java.util.ArrayList<String>();
    // Assumes every broadcast recorded in the test sits under NS; a shorter action would make
    // substring throw.
    for (Intent i : shadowOf(app).getBroadcastIntents()) names.add(i.getAction().substring(NS.length()));
    return names;
  }

  @Test
  public void loadWithoutFileIsNotLoaded() {
    // 86400000 ms is one day; with no file at all the status is NOT_FOUND.
    manager().onHandleIntent(load(86400000L));
    assertEquals(NS + "broadcast.PLAYLIST_NOT_LOADED", lastBroadcast().getAction());
    assertEquals("NOT_FOUND", lastBroadcast().getStringExtra(Audio50505_PlaylistManager.EXTRA_STATUS));
  }

  @Test
  public void expandThenLoadGivesTheSameTracksUntilStale() throws Exception {
    manager().onHandleIntent(expand());
    // Exactly two broadcasts, expanded then saved, because SAVE_AFTER_EXPANDING is true.
    assertEquals(java.util.Arrays.asList("broadcast.PLAYLIST_EXPANDED", "broadcast.PLAYLIST_SAVED"), actions());
    Playlist expanded = Audio50505_PlaylistManager.getCurrentPlaylist();
    // The bundled tracks stay; the podcast feed cannot be reached here and adds nothing.
    assertEquals(2, expanded.size());
    // The folder is the part of the id before the slash.
    assertEquals("Audio50505", expanded.getFolder());
    assertTrue(new File(app.getFilesDir(), FILE).exists());
    assertEquals(PlaylistStatus.SAVED, Audio50505_PlaylistManager.readStatus(app));

    // Clearing the static list means a successful LOAD must rebuild the list from the file.
    Audio50505_PlaylistManager.setCurrentPlaylist(null);
    manager().onHandleIntent(load(86400000L));
    assertEquals(NS + "broadcast.PLAYLIST_LOADED", lastBroadcast().getAction());
    Playlist loaded = Audio50505_PlaylistManager.getCurrentPlaylist();
    // Same id and the same order of tracks.
    assertTrue(loaded.isSamePlaylist(expanded) && loaded.hasSameOrder(expanded));
    assertEquals("intro.wav", loaded.getItem(0).getUri());

    // Saving the loaded list again keeps the expansion time, so it still goes stale.
    Thread.sleep(5);
    manager().onHandleIntent(new Intent(NS + "action.SAVE").putExtra(Audio50505_PlaylistManager.EXTRA_FILENAME, FILE));
    manager().onHandleIntent(load(1));
    assertEquals(NS + "broadcast.PLAYLIST_NOT_LOADED", lastBroadcast().getAction());
    assertEquals("STALE", lastBroadcast().getStringExtra(Audio50505_PlaylistManager.EXTRA_STATUS));
  }

  @Test
  public void cancelStopsAnExpandWithOneError() throws Exception {
    // The broadcast list is cleared per manager so the count of one applies to that screen alone.
    for (String screen : MANAGERS) {
      shadowOf(app).clearBroadcastIntents();
      IntentServiceController<? extends IntentService> manager =
          manager(screen, expand().setAction(P + screen + ".PlaylistManager.action.EXPAND"));
      // expand() sets only Audio50505's list, so the same list is copied into this class's static
      // setter by reflection.
      manager.get().getClass().getDeclaredMethod("setCurrentPlaylist", Playlist.class)
          .invoke(null, Audio50505_PlaylistManager.getCurrentPlaylist());
      // CANCEL goes through onStartCommand before the queued EXPAND is handled, so the expand must
      // stop with a single ERROR and no EXPANDED or SAVED broadcast.
      manager.get().onStartCommand(new Intent(P + screen + ".PlaylistManager.action.CANCEL"), 0, 1);
      manager.handleIntent();
      List<Intent> sent = shadowOf(app).getBroadcastIntents();
      assertEquals(screen, 1, sent.size());
      assertEquals(P + screen + ".PlaylistManager.broadcast.ERROR", sent.get(0).getAction());
      assertEquals(screen, "CANCELLED_EXPANDING", sent.get(0).getStringExtra(Audio50505_PlaylistManager.EXTRA_STATUS));
      // The cancelled status is also written to this manager's preferences.
      assertEquals(screen, "CANCELLED_EXPANDING", status(screen));
    }
    // Cancelling leaves the static current playlist set.
    assertNotNull(Audio50505_PlaylistManager.getCurrentPlaylist());
  }

  @Test
  public void aFileThatIsNotAPlaylistIsAnErrorLoading() throws Exception {
    // Overwrites FILE with text that cannot be read as a playlist; mode 0 is private.
    try (java.io.OutputStream out = app.openFileOutput(FILE, 0)) {
      out.write("not a playlist".getBytes("UTF-8"));
    }
    for (String screen : MANAGERS) {
      // No max-age extra is sent, so the result rests only on the content failing to load.
      manager(screen, new Intent(P + screen + ".PlaylistManager.action.LOAD")
          .putExtra(Audio50505_PlaylistManager.EXTRA_FILENAME, FILE)).handleIntent();
      assertEquals(screen, P + screen + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED", lastBroadcast().getAction());
      assertEquals("ERROR_LOADING", lastBroadcast().getStringExtra(Audio50505_PlaylistManager.EXTRA_STATUS));
      assertEquals("ERROR_LOADING", status(screen));
    }
  }

  @Test
  public void aPodcastFeedIsReplacedByItsEpisodesAndFillsTheDetails() throws Exception {
    // Three items: one with an enclosure and a date, one with no enclosure, and one with an
    // enclosure but no date.
    String rss = "<rss xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\"><channel><title>Lessons</title><description>Weekly lessons</description>"
        + "<language>en</language><category>Religion</category><itunes:author>Imam</itunes:author>"
        + "<item><title>Episode 1</title><pubDate>Fri, 03 Jan 2014 10:00:00 +0000</pubDate>"
        + "<enclosure url=\"http://media.example.org/e1.mp3\" type=\"audio/mpeg\"/></item>"
        + "<item><title>No audio</title></item>"
        + "<item><title>Episode 2</title><enclosure url=\"http://media.example.org/e2.mp3\"/></item>"
        + "</channel></rss>";
    // Port 0 lets the system choose a free port, which is read back for the feed URL.
    com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
        new java.net.InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      byte[] body = rss.getBytes("UTF-8");
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    try {
      String feed = "http://127.0.0.1:" + server.getAddress().getPort() + "/feed.xml";
      // The asset track is kept as it is; the podcast track is fetched and replaced by its
      // episodes.
      Playlist list = new PlaylistExpander("f/p", "p").setTracks(new String[] {"intro.wav", feed},
          new String[] {"Intro", "Feed"}, new String[] {"", ""}, new String[] {"asset", "podcast"}).build();
      // Three is the intro plus the two items that have an enclosure; the item with no enclosure
      // is dropped.
      assertEquals(3, list.size());
      assertEquals("Intro", list.getItem(0).getTitle());
      AudioItem episode = list.getItem(1);
      assertEquals("http://media.example.org/e1.mp3", episode.getUri());
      // Episodes come back as plain FILE tracks.
      assertEquals(TrackType.FILE, episode.getTrackType());
      // The year is taken from the pubDate; Episode 2 has no date and is still kept.
      assertEquals("2014", episode.getYear());
      assertEquals("Episode 2", list.getItem(2).getTitle());
      // The channel's description, language and itunes author fill the playlist's details.
      assertEquals("Weekly lessons", list.getDescription());
      assertEquals("en", list.getLanguage());
      assertEquals("Imam", list.getAuthor());
    } finally {
      // Stopped in finally so a failed assertion does not leave the server running.
      server.stop(0);
    }
  }
}
