/*
 * Runs the audio cache service under Robolectric against a local HTTP server. The server sends
 * 16384 zero bytes as audio, answers 404 for paths starting with /missing, labels .html paths
 * text/html, and on /slow paths holds back a second block until the release latch opens. Tests
 * hand the service an intent through start, run each helper service it queued on the test thread,
 * then read back the broadcasts under the cache broadcast prefix. setUp mounts storage and starts
 * the server before building the service, and tearDown opens the latch before stopping the server.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The audio cache service's jobs, driven by its intents, with files served on loopback. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
  /**
   * Package prefix shared by the service's action, extra and broadcast names; start, sent and the
   * assertions build full names from it.
   */
  private static final String P = "com.zallevik.freeapps.bestandroidquranforfree.";
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Stays shut so a /slow response stops after its first 16384 bytes; the cancel test and tearDown
   * count it down.
   */
  private final CountDownLatch release = new CountDownLatch(1);
  private HttpServer server;
  private String base;
  private AudioCacheService service;

  @Before
  public void setUp() throws Exception {
    // Port 0 lets the system pick a free port, which is read back into base once the server has
    // started.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      // Only the suffix picks the content type: .html paths get text/html and every other path
      // gets audio/mpeg, which is how the error test offers a refused type.
      boolean page = path.endsWith(".html");
      if (path.startsWith("/missing")) {
        // A length of -1 sends the 404 with no body at all.
        exchange.sendResponseHeaders(404, -1);
      } else {
        exchange.getResponseHeaders().add("Content-Type", page ? "text/html" : "audio/mpeg");
        // A length of 0 selects chunked transfer, so the body can keep growing after the first
        // write, as the slow path needs.
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        out.write(new byte[16384]);
        // Flushing pushes the first block to the client before the slow path blocks, so a download
        // can reach DOWNLOADING while the rest is held back.
        out.flush();
        if (path.startsWith("/slow")) {
          try {
            // Blocks this server thread until the cancel test or tearDown counts the latch down.
            release.await();
            out.write(new byte[16384]);
          } catch (Exception e) {
            // the client went away
          }
        }
      }
      // Closing ends the chunked body, so the client reads end of stream.
      exchange.close();
    });
    server.start();
    // The trailing slash lets tests append a file name directly, e.g. base + "track.mp3".
    base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    // The device's shared storage is mounted.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // Built after the storage state is set, so the service is created with shared storage mounted.
    service = Robolectric.buildService(AudioCacheService.class).create().get();
  }

  @After
  public void tearDown() {
    // Frees any handler still waiting on a slow response before stop(0) tears the server down.
    release.countDown();
    server.stop(0);
  }

  /**
   * Calls onStartCommand directly with start id 1, then drains the queued helpers, so the whole
   * job has run when this returns; start("DOWNLOAD", "FROM_URI", uri) sends action P +
   * "AudioCache.action.DOWNLOAD" with extra P + "extra.FROM_URI".
   */
  private void start(String action, String extra, String value) {
    service.onStartCommand(new Intent(P + "AudioCache.action." + action).putExtra(P + "extra." + extra, value), 0, 1);
    runStartedServices();
  }

  /** The host's part: runs the helper services the cache service started. */
  private void runStartedServices() {
    // Takes one queued intent per pass and runs it to completion; an intent a helper queues is
    // picked up in a later pass, and the loop ends once the queue is empty.
    for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
      String name = next.getComponent().getClassName();
      // Chosen by class-name suffix; any name that is neither FileDownloader nor AudioCacheSaver
      // is run as AudioCacheLoader.
      Class<? extends IntentService> type = name.endsWith("FileDownloader") ? FileDownloader.class
          : name.endsWith("AudioCacheSaver") ? AudioCacheSaver.class : AudioCacheLoader.class;
      Robolectric.buildIntentService(type, next).create().handleIntent();
      // Idling after each helper delivers what it posted to the main thread before the next intent
      // runs.
      shadowOf(Looper.getMainLooper()).idle();
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Keeps only the part after the broadcast prefix, in send order, and skips other broadcasts; P +
   * "AudioCache.broadcast.DOWNLOADED" becomes "DOWNLOADED".
   */
  private List<String> sent() {
    List<String> names = new ArrayList<String>();
    for (Intent i : shadowOf(app).getBroadcastIntents()) {
      if (i.getAction().startsWith(P + "AudioCache.broadcast.")) names.add(i.getAction().substring((P + "AudioCache.broadcast.").length()));
    }
    return names;
  }

  @Test
  public void downloadsOnceThenFindsItInTheCacheThenDeletes() throws Exception {
    String uri = base + "track.mp3";
    start("DOWNLOAD", "FROM_URI", uri);
    // containsAll checks both names without fixing their order or how often they occur.
    assertTrue(sent().containsAll(List.of("DOWNLOADING", "DOWNLOADED")));
    File file = new File(service.getPath(uri));
    // 16384 is the single block the server sends for a path that is not slow.
    assertEquals(16384, file.length());
    assertTrue(service.isCached(uri));

    start("DOWNLOAD", "FROM_URI", uri);
    // A second request for a cached URI must end with ALREADY_IN_CACHE, not another download.
    assertEquals("ALREADY_IN_CACHE", sent().get(sent().size() - 1));

    start("DELETE", "FROM_URI", uri);
    // Polls up to 500 times, 10 ms apart (about five seconds), idling the main looper each time so
    // a posted DELETED broadcast can arrive; the assertions run either way.
    for (int i = 0; i < 500 && !sent().contains("DELETED"); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertFalse(file.exists());
    assertFalse(service.isCached(uri));
    assertEquals("DELETED", sent().get(sent().size() - 1));
  }

  @Test
  public void aRefusedTypeOrAMissingFileIsAnError() {
    // A 200 with text/html and a 404 must lead to the same end: an ERROR broadcast naming the URI,
    // ERROR status and no file left on disk.
    for (String name : new String[] {"page.html", "missing.mp3"}) {
      start("DOWNLOAD", "FROM_URI", base + name);
      // The last broadcast of any action is read, so the error must be the final one sent for that
      // download.
      Intent last = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
      assertEquals(P + "AudioCache.broadcast.ERROR", last.getAction());
      assertEquals(base + name, last.getStringExtra(P + "extra.FILE"));
      assertEquals(CacheState.ERROR, service.getStatus(base + name));
      assertFalse(new File(service.getPath(base + name)).exists());
    }
  }

  @Test
  public void cancelStopsARunningDownload() throws Exception {
    String uri = base + "slow.mp3";
    // Only queues the download intent, so the test can run the downloader itself on a worker
    // thread and cancel it mid-transfer.
    service.downloadItem(uri, false, false);
    Intent download = shadowOf(app).getNextStartedService();
    FileDownloader downloader = Robolectric.buildIntentService(FileDownloader.class, download).create().get();
    // A separate thread is needed because the /slow response blocks the handler until release
    // opens.
    Thread worker = new Thread(() -> downloader.onHandleIntent(download));
    worker.start();
    // Waits up to about five seconds for DOWNLOADING, so the cancel arrives after the transfer has
    // started.
    for (int i = 0; i < 500 && service.getStatus(uri) != CacheState.DOWNLOADING; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // cancelDownload queues an intent for the downloader; the next line delivers it through
    // onStartCommand while onHandleIntent is still busy on the worker.
    service.cancelDownload(uri);
    downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
    // Opening the latch lets the server finish its write, so the worker cannot stay blocked
    // reading.
    release.countDown();
    worker.join();
    shadowOf(Looper.getMainLooper()).idle();
    // A cancelled transfer must end as CANCELLED with its partial file removed.
    assertEquals(CacheState.CANCELLED, service.getStatus(uri));
    assertFalse(new File(service.getPath(uri)).exists());
  }

  @Test
  public void savedEntriesLoadBack() {
    String uri = base + "track.mp3";
    // Entries set after this load are the ones a later load of the same file must bring back.
    start("LOAD_CACHE", "FILENAME", "Audio50370_cache.dat");
    service.setPath(uri, "/somewhere/track.mp3");
    service.setFlag(uri, true);
    // Loading a different file name must leave no entry for this URI.
    service.requestLoad("Audio50554_cache.dat");
    runStartedServices();
    assertFalse(service.contains(uri));
    // Reloading the first file must restore both the cached flag and the path set earlier.
    service.requestLoad("Audio50370_cache.dat");
    runStartedServices();
    assertTrue(service.isCached(uri));
    assertEquals("/somewhere/track.mp3", service.getPath(uri));
    assertTrue(sent().containsAll(List.of("LOADED", "SAVED")));
  }
}
