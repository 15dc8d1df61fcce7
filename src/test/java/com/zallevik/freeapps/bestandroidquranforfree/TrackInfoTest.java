/*
 * Opens the track info dialog from the long-press menu (group 6) and checks the rows it fills for
 * a bundled asset with tags, a live stream whose status page is served locally, a remote file with
 * tags, an asset that cannot be opened, and a dialog restored after rotation. Tag values come from
 * ShadowMediaMetadataRetriever, keyed by the same DataSource the screen asks for. Network answers
 * come from a local HttpServer that a test starts through serve and tearDown stops. Because the
 * load runs on another thread, infoDialog polls the main looper until the info dialog shows. One
 * test cancels the progress dialog mid-load and checks that the screen drops its pending load.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;

/** Track info from the long-press menu, through each loader, on the screens. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
  private final Host host = new Host();
  /**
   * Null unless the test called serve.
   */
  private HttpServer server;

  @After
  public void tearDown() {
    // stop(0) closes the server at once, without waiting for open exchanges.
    if (server != null) server.stop(0);
  }

  private String serve(String page) throws Exception {
    // Port 0 lets the system pick a free port, read back below to build the address; backlog 0
    // means the system default.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // Every path under / gets the same page with status 200 and its exact byte length in UTF-8.
    server.createContext("/", exchange -> {
      byte[] body = page.getBytes("UTF-8");
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  /** Waits for the loader's thread, then for the info dialog. */
  private Dialog infoDialog() throws InterruptedException {
    // Up to 500 tries about 10 ms apart, roughly five seconds, before failing.
    for (int i = 0; i < 500; i++) {
      // Idling the main looper runs what the loader thread posted back, such as showing the
      // dialog.
      shadowOf(Looper.getMainLooper()).idle();
      Dialog dialog = ShadowDialog.getLatestDialog();
      // The title_text check tells the info dialog apart from the progress dialog shown while
      // loading.
      if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.title_text) != null) return dialog;
      Thread.sleep(10);
    }
    throw new AssertionError("no track info dialog");
  }

  private static String row(Dialog dialog, int id) {
    TextView view = dialog.findViewById(id);
    // A hidden row reads as null, so assertNull means the row was hidden.
    return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
  }

  private static Playlist playlist(String id, AudioItem item) {
    return new Playlist(id, "test", List.of(item));
  }

  @Test
  public void aBundledTrackShowsItsTags() throws Exception {
    // Turns an asset's file descriptor into a key built from its offset, so the source built below
    // matches the one the screen builds for the same asset.
    DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
    Activity screen = host.launch(Audio50370.class);
    AssetFileDescriptor afd = screen.getAssets().openFd("Audio50370/al_fatiha.wav");
    // Uses the same descriptor, offset and length the screen opens, so the registered tags are
    // found.
    DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Mishary Alafasy");
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Juz Amma");
    assertTrue(ScreensTest.longPress(screen, 6, 0));
    Dialog dialog = infoDialog();
    assertEquals("Al-Fatiha", row(dialog, R.id.title_text));
    assertEquals("Mishary Alafasy", row(dialog, R.id.artist_text));
    assertEquals("Juz Amma", row(dialog, R.id.album_text));
    // The year and stream status are not registered, so those rows stay hidden.
    assertNull(row(dialog, R.id.year_text));
    assertNull(row(dialog, R.id.shoutcast_text));
    assertEquals("The Opening", row(dialog, R.id.description_text));
  }

  @Test
  public void aLiveStreamShowsItsServerStatus() throws Exception {
    String url = serve("<html><body>12,1,40,100,9,128,Surah Yasin</body></html>");
    Audio50558 screen = host.launch(Audio50558.class);
    // Setting the playlist field makes row 0 this stream without changing the list view.
    screen.playlist = playlist("Audio50558/live", new AudioItem(url, "Makkah Live", "", TrackType.STREAM));
    ScreensTest.longPress(screen, 6, 0);
    Dialog dialog = infoDialog();
    // The title row starts with the item's title and ends with the last text of the served page.
    assertTrue(row(dialog, R.id.title_text).startsWith("Makkah Live"));
    assertTrue(row(dialog, R.id.title_text).endsWith("Surah Yasin"));
    String stream = row(dialog, R.id.shoutcast_text);
    assertTrue(stream, stream.contains(screen.getString(R.string.metadata_status_online)));
    assertTrue(stream, stream.contains(screen.getString(R.string.metadata_current_listeners, 12, 9)));
    assertTrue(stream, stream.contains(screen.getString(R.string.metadata_bitrate, 128)));
  }

  @Test
  public void aRemoteFileShowsItsTags() throws Exception {
    // serve supplies a live address; the tag is keyed by the full file URL with empty headers,
    // which must match how the screen asks.
    String url = serve("") + "travel.mp3";
    ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(url, new HashMap<String, String>()),
        MediaMetadataRetriever.METADATA_KEY_YEAR, "2009");
    Audio50554 screen = host.launch(Audio50554.class);
    screen.playlist = playlist("Audio50554/remote", new AudioItem(url, "Travel Dua", "", TrackType.FILE));
    ScreensTest.longPress(screen, 6, 0);
    Dialog dialog = infoDialog();
    assertEquals("Travel Dua", row(dialog, R.id.title_text));
    assertEquals("2009", row(dialog, R.id.year_text));
    // The item's empty description leaves its row hidden.
    assertNull(row(dialog, R.id.description_text));
  }

  @Test
  public void cancellingTheProgressDialogStopsTheLoad() throws Exception {
    String url = serve("12,1,40,100,9,128,Late") ;
    // The server sends the longest matching context, so requests to /7.html wait 300 ms and then
    // close with no body, keeping the load running while the test cancels.
    server.createContext("/7.html", exchange -> {
      try {
        Thread.sleep(300);
      } catch (InterruptedException e) {
        // answer at once
      }
      exchange.sendResponseHeaders(200, 0);
      exchange.close();
    });
    Audio50548 screen = host.launch(Audio50548.class);
    screen.playlist = playlist("Audio50548/live", new AudioItem(url, "Tafsir Radio", "", TrackType.STREAM));
    ScreensTest.longPress(screen, 6, 0);
    // One idle shows the progress dialog while the load is still waiting on the server.
    shadowOf(Looper.getMainLooper()).idle();
    Dialog progress = ShadowDialog.getLatestDialog();
    assertTrue(progress.isShowing());
    // Cancelling must clear the task and the pending item at once.
    progress.cancel();
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(screen.infoTask);
    assertNull(screen.pendingTrackItem);
    // Waits past the 300 ms delay so any late answer has arrived; no info dialog may show, and the
    // progress dialog stays the latest.
    Thread.sleep(600);
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(screen.showingTrackInfo);
    assertTrue(ShadowDialog.getLatestDialog() == progress);
  }

  @Test
  public void anAssetThatCannotBeOpenedShowsTheTitleAndAMissingItemTheError() throws Exception {
    Audio50505 screen = host.launch(Audio50505.class);
    screen.playlist = playlist("Audio50505/none", new AudioItem("gone.wav", "Gone", "Not bundled", TrackType.ASSET));
    ScreensTest.longPress(screen, 6, 0);
    Dialog dialog = infoDialog();
    // The asset cannot be opened, yet the dialog still shows the item's title and no tags.
    assertEquals("Gone", row(dialog, R.id.title_text));
    assertNull(row(dialog, R.id.artist_text));
    dialog.dismiss();
    // With no item set, showing dialog 3 gives the unable_to_get_track_info toast instead.
    screen.trackInfoItem = null;
    screen.showDialog(3);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(screen.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void rotatingWhileABundledTrackLoadsAndThePlaylistIsLoadingShowsItsTitle() throws Exception {
    for (Class<? extends Activity> type : ScreensTest.SCREENS) {
      ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
      host.run();
      String title = ((AudioItem) ((android.widget.ListView) controller.get().findViewById(android.R.id.list))
          .getAdapter().getItem(0)).getTitle();
      // Starts the info load for row 0 before the screen is recreated.
      ScreensTest.longPress(controller.get(), 6, 0);
      // The manager is still loading the playlist when the screen comes back.
      host.app.getSharedPreferences("com.zallevik.freeapps.bestandroidquranforfree." + type.getSimpleName()
          + ".PlaylistManager", 0).edit().putString("STATUS", "LOADING").commit();
      controller.recreate();
      // The platform restores the progress dialog that was showing; Robolectric leaves that out.
      controller.get().showDialog(3);
      // The restored dialog must still show row 0's title, read before the rotation.
      assertEquals(type.getSimpleName(), title, row(infoDialog(), R.id.title_text));
    }
  }
}
