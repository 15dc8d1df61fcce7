/*
 * Checks, for each screen in ScreensTest.SCREENS, the shared About, Settings and Up menu items,
 * the analytics hits and the ad network lifecycle. Every screen is launched through one Host,
 * which binds the real playback service and delivers the intents a screen starts. The About test
 * goes through the settings screen: after enable_analytics is unchecked, preparing the About
 * dialog again must hide the notice, and the box is checked again before the next screen.
 * Analytics is read from the static Tracker.HITS list, and the ad test swaps the static
 * AdFallbackManager.bannerNetwork field by reflection.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.view.View;

import com.google.analytics.tracking.android.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The items every screen shares (About, Settings, Up), analytics and the ad lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class CommonMenuTest {
  /**
   * One Host serves every screen in a test, so the services it built in its constructor persist
   * from screen to screen.
   */
  private final Host host = new Host();

  /**
   * Reads only the notice view's visibility inside the About dialog.
   */
  private static boolean noticeShown(Dialog about) {
    return about.findViewById(R.id.analytics_notice).getVisibility() == View.VISIBLE;
  }

  @Test
  public void aboutShowsTheNoticeUntilAnalyticsIsTurnedOffInSettings() {
    for (Class<? extends Activity> type : ScreensTest.SCREENS) {
      Activity screen = host.launch(type);
      // option must return true, meaning the screen handled the About item.
      assertTrue(ScreensTest.option(screen, UiHelper.MENU_ABOUT));
      Dialog about = ShadowDialog.getLatestDialog();
      assertTrue(type.getSimpleName(), about.isShowing());
      assertTrue(noticeShown(about));
      about.dismiss();

      assertTrue(ScreensTest.option(screen, UiHelper.MENU_SETTINGS));
      Intent settings = shadowOf(screen).getNextStartedActivity();
      assertEquals(PodcastPreferences.class.getName(), settings.getComponent().getClassName());
      PodcastPreferences preferences = Robolectric.buildActivity(PodcastPreferences.class, settings).setup().get();
      // The analytics box starts checked, and each pass of the loop leaves it checked again.
      CheckBoxPreference analytics = (CheckBoxPreference) preferences.findPreference("enable_analytics");
      assertTrue(analytics.isChecked());
      // The About dialog must see this change the next time it is prepared.
      analytics.setChecked(false);

      ScreensTest.option(screen, UiHelper.MENU_ABOUT);
      // Robolectric prepares a managed dialog only when it creates it; the platform does so on
      // every show.
      prepare(screen, about);
      assertTrue(!noticeShown(about));
      // Restored so the next screen starts with analytics on and shows the notice.
      analytics.setChecked(true);
    }
  }

  /**
   * Calls the protected onPrepareDialog by reflection with the About dialog id; any reflection
   * failure is rethrown as an AssertionError so the test fails.
   */
  private static void prepare(Activity screen, Dialog about) {
    try {
      java.lang.reflect.Method method = Activity.class.getDeclaredMethod("onPrepareDialog", int.class, Dialog.class);
      method.setAccessible(true);
      method.invoke(screen, UiHelper.ABOUT_DIALOG, about);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  @Test
  public void upLeavesTheScreen() {
    for (Class<? extends Activity> type : ScreensTest.SCREENS) {
      Activity screen = host.launch(type);
      // The Up item is android.R.id.home, and handling it must finish the screen.
      assertTrue(ScreensTest.option(screen, android.R.id.home));
      assertTrue(type.getSimpleName(), screen.isFinishing());
    }
  }

  @Test
  public void sessionsViewsAndPlayReachTheAnalyticsClient() {
    for (Class<? extends Activity> type : ScreensTest.SCREENS) {
      // HITS is static, so it is cleared for each screen; otherwise hits left by an earlier screen
      // could satisfy the checks.
      Tracker.HITS.clear();
      Activity screen = host.launch(type);
      screen.findViewById(R.id.play).performClick();
      // Delivers any services the click started and idles the main looper before the hits are
      // read.
      host.run();
      String name = type.getSimpleName();
      // Three hits are expected: a session named by package, a start named by the screen's simple
      // name, and the event Audio/Play/ plus that name.
      assertTrue(name, Tracker.HITS.contains("session " + screen.getPackageName()));
      assertTrue(Tracker.HITS.contains("start " + name));
      assertTrue(Tracker.HITS.toString(), Tracker.HITS.contains("event Audio/Play/" + name));
    }
  }

  /** An ad network that notes the lifecycle calls it gets. */
  static class RecordingNetwork extends BannerAdNetwork {
    /**
     * Filled in call order, one entry per overridden callback.
     */
    final List<String> calls = new ArrayList<String>();

    @Override
    public void onCreate(Activity activity) {
      calls.add("create");
    }

    @Override
    public void onStart(Activity activity) {
      calls.add("start");
    }

    @Override
    public void onResume(Activity activity) {
      calls.add("resume");
    }
  }

  @Test
  public void theLifecycleReachesTheAdNetworks() throws Exception {
    // bannerNetwork is static, so set(null, ...) writes it without an instance.
    Field banner = AdFallbackManager.class.getDeclaredField("bannerNetwork");
    banner.setAccessible(true);
    for (Class<? extends Activity> type : ScreensTest.SCREENS) {
      RecordingNetwork network = new RecordingNetwork();
      banner.set(null, network);
      host.launch(type);
      // Only create, start and resume are recorded, so the list must equal them in exactly that
      // order.
      assertEquals(type.getSimpleName(), List.of("create", "start", "resume"), network.calls);
    }
    // Leaves the static field null afterwards so the recording network does not outlive this test.
    banner.set(null, null);
  }
}
