package com.zallevik.freeapps.bestandroidquranforfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's part that Robolectric leaves out: binding hands the screens the real playback service, and
 * each intent they start reaches its service. The media decoder is told every source lasts a
 * minute, and the shared storage is mounted.
 */
final class Host {
  final Application app = RuntimeEnvironment.getApplication();
  private final Map<Class<?>, Service> bound = new HashMap<Class<?>, Service>();

  Host() {
    // The device's shared storage is mounted.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    for (Class<? extends Service> type : java.util.List.of(AudioService.class, AudioCacheService.class)) {
      bound.put(type, Robolectric.buildService(type).create().get());
    }
    // The screens bind only to the playback service.
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
        audioService().onBind(new Intent()));
  }

  AudioService audioService() {
    return (AudioService) bound.get(AudioService.class);
  }

  <T extends Activity> T launch(Class<T> screen) {
    ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
    run();
    return controller.get();
  }

  /** Delivers the started intents and lets the main thread catch up, until nothing is left. */
  @SuppressWarnings("unchecked")
  void run() {
    shadowOf(Looper.getMainLooper()).idle();
    for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
      try {
        Class<?> type = Class.forName(next.getComponent().getClassName());
        if (bound.containsKey(type)) {
          bound.get(type).onStartCommand(next, 0, 1);
        } else {
          Robolectric.buildIntentService((Class<? extends IntentService>) type, next).create().handleIntent();
        }
      } catch (ClassNotFoundException e) {
        throw new IllegalStateException(e);
      }
      shadowOf(Looper.getMainLooper()).idle();
    }
  }
}
