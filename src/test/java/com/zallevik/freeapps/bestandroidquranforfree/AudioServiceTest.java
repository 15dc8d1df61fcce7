/*
 * Drives the playback service and the ringtone service under Robolectric. setUp fixes the
 * decoder's answer for every source and builds the playback service around the bundled Audio50370
 * playlist made from four resource arrays. send calls onStartCommand with a track index and idles
 * the main looper so posted changes land before the assertions, and states lists the STATE extra
 * of each STATE_CHANGED broadcast in send order. The ringtone test runs SetRingtoneService once,
 * then checks its broadcast, the media row it inserted and the system default alarm.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The playback and ringtone services, driven by their own intents. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
  /**
   * Package prefix for the broadcast actions and extras read back here.
   */
  private static final String P = "com.zallevik.freeapps.bestandroidquranforfree.";
  private final Application app = RuntimeEnvironment.getApplication();
  private AudioService service;

  @Before
  public void setUp() {
    // The host's decoder: every source lasts ten seconds and prepares at once.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    service = Robolectric.buildService(AudioService.class).create().get();
    // The tests lean on this array order: index 0 is titled Al-Fatiha, index 1 Al-Ikhlas, index 2
    // Al-Falaq, and next from index 3 does not move without repeat.
    service.setPlaylist(new PlaylistBuilder(app).setId("Audio50370/playlist_406919_359128_50370")
        .setTracks(app, R.array.Audio50370_track_files, R.array.Audio50370_track_titles,
            R.array.Audio50370_track_descriptions, R.array.Audio50370_track_types).build());
  }

  private void send(String action, int index) {
    // Every call uses start id 1; tests that choose no track pass -1 as the index.
    service.onStartCommand(new Intent(action).putExtra(AudioService.EXTRA_TRACK_INDEX, index), 0, 1);
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Other broadcast actions are skipped, so the list holds only the state sequence.
   */
  private List<String> states() {
    List<String> states = new ArrayList<String>();
    for (Intent i : shadowOf(app).getBroadcastIntents()) {
      if ((P + "broadcast.STATE_CHANGED").equals(i.getAction())) states.add(i.getStringExtra(P + "extra.STATE"));
    }
    return states;
  }

  @Test
  public void playThenPauseABundledTrack() {
    send(service.getPlayAction(), 1);
    // Playing from a fresh service must broadcast exactly Preparing then Playing, no other state.
    assertEquals(List.of("Preparing", "Playing"), states());
    assertEquals("Al-Ikhlas", service.getNowPlayingText());
    // The duration comes from the shadow decoder's MediaInfo set in setUp.
    assertEquals(10000, service.getDuration());
    assertTrue(service.getPosition() >= 0);
    send(service.getPauseAction(), -1);
    assertEquals(PlayerState.Paused, service.getState());
    // Playing the paused index again adds only Playing, with no second Preparing.
    send(service.getPlayAction(), 1);
    assertEquals(List.of("Preparing", "Playing", "Paused", "Playing"), states());
  }

  @Test
  public void nextAtTheEndWrapsOnlyWhenRepeatingAll() {
    // Starts on index 3; next without repeat leaves the current index at 3.
    send(service.getPlayAction(), 3);
    send(service.getNextAction(), -1);
    assertEquals(3, service.getPlaylist().getCurrentIndex());
    // With ALL_TRACKS, next from index 3 wraps to index 0 (Al-Fatiha), and previous from 0 wraps
    // back to 3.
    service.setRepeatMode(RepeatMode.ALL_TRACKS);
    send(service.getNextAction(), -1);
    assertEquals("Al-Fatiha", service.getNowPlayingText());
    send(service.getPreviousAction(), -1);
    assertEquals(3, service.getPlaylist().getCurrentIndex());
  }

  @Test
  public void aSourceThatFailsEndsInError() {
    // The shadow player throws this IOException when the service sets that data source, which is
    // track 2's file.
    ShadowMediaPlayer.addException(DataSource.toDataSource("http://media.example.org/quran/al_falaq.mp3"),
        new IOException("unreachable"));
    send(service.getPlayAction(), 2);
    // The error must be the last broadcast, and its message must name the failing track's title.
    Intent last = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
    assertEquals(P + "broadcast.ERROR", last.getAction());
    assertTrue(last.getStringExtra(P + "extra.ERROR_MESSAGE").contains("Al-Falaq"));
    // A failed prepare leaves the player Stopped.
    assertEquals(PlayerState.Stopped, service.getState());
  }

  @Test
  public void setsTheTrackAsTheDefaultAlarm() {
    // Item 0, its folder and TYPE_ALARM are passed as extras for the service to read.
    Intent intent = new Intent(app, SetRingtoneService.class)
        .putExtra(P + "SetRingtoneService.AUDIO_ITEM", service.getPlaylist().getItem(0))
        .putExtra(P + "SetRingtoneService.AUDIO_FOLDER", "Audio50370")
        .putExtra(P + "SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_ALARM);
    Robolectric.buildIntentService(SetRingtoneService.class, intent).create().handleIntent();
    List<Intent> sent = shadowOf(app).getBroadcastIntents();
    assertEquals(P + "SetRingtoneService.RINGTONE_SET", sent.get(sent.size() - 1).getAction());
    // The first insert into the content resolver is the new media row, carrying the title and the
    // alarm flag.
    ShadowContentResolver.InsertStatement insert = shadowOf(app.getContentResolver()).getInsertStatements().get(0);
    assertEquals("Al-Fatiha", insert.getContentValues().getAsString(MediaStore.Audio.Media.TITLE));
    assertTrue(insert.getContentValues().getAsBoolean(MediaStore.Audio.Media.IS_ALARM));
    // The default alarm must now point at a row under the external audio media URI.
    Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM);
    assertTrue(alarm.toString().startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/"));
  }
}

