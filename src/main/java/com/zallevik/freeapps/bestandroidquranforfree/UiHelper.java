package com.zallevik.freeapps.bestandroidquranforfree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * The action bar and options menu that every screen shares: its theme, the home-as-up arrow,
 * and the Settings and About items each screen adds after its own.
 */
final class UiHelper {
  static final int MENU_SETTINGS = Menu.FIRST + 100;
  static final int MENU_ABOUT = Menu.FIRST + 101;
  /** showDialog id of the About dialog on every screen. */
  static final int ABOUT_DIALOG = 0;

  private UiHelper() {
  }

  /** The activity's theme resource, or the application's. */
  static int getThemeResId(final Activity activity) {
    try {
      final ActivityInfo info = activity.getPackageManager()
          .getActivityInfo(activity.getComponentName(), 0);
      return info.getThemeResource();
    } catch (final PackageManager.NameNotFoundException e) {
      return activity.getApplicationInfo().theme;
    }
  }

  static void setupActionBar(final ActionBar actionBar, final boolean useLogo, final boolean homeAsUp) {
    actionBar.setDisplayUseLogoEnabled(useLogo);
    actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    actionBar.setHomeButtonEnabled(homeAsUp);
  }

  /** Gives the bar the background of the theme's action bar style. */
  static void applyActionBarTheme(final ActionBar actionBar, final int themeResId) {
    final Context context = actionBar.getThemedContext();
    TypedArray values = context.obtainStyledAttributes(themeResId,
        new int[] {android.R.attr.actionBarStyle});
    final int style = values.getResourceId(0, 0);
    values.recycle();
    values = context.obtainStyledAttributes(style, new int[] {android.R.attr.background});
    final Drawable background = values.getDrawable(0);
    values.recycle();
    if (background != null) actionBar.setBackgroundDrawable(background);
  }

  /** Applies the theme again when the screen comes back. */
  static void refreshActionBar(final ActionBar actionBar, final int themeResId) {
    if (actionBar != null) applyActionBarTheme(actionBar, themeResId);
  }

  static void addCommonMenuItems(final MenuInflater inflater, final Menu menu) {
    menu.add(Menu.NONE, MENU_SETTINGS, Menu.CATEGORY_SECONDARY, R.string.settings);
    menu.add(Menu.NONE, MENU_ABOUT, Menu.CATEGORY_SECONDARY, R.string.about);
  }

  /** Up leaves the screen; Settings opens the settings screen; About shows the About dialog. */
  static boolean handleCommonMenuItem(final Activity activity, final MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        activity.finish();
        return true;
      case MENU_SETTINGS:
        activity.startActivity(new Intent(activity, PodcastPreferences.class));
        return true;
      case MENU_ABOUT:
        activity.showDialog(ABOUT_DIALOG);
        return true;
      default:
        return false;
    }
  }

  /** The app's name, which the share text falls back on. */
  static String getAppTitle(final Context context, final int themeResId) {
    return context.getString(R.string.app_name);
  }

  /** The parent screen named in the manifest, or null. */
  static String getParentActivityName(final Activity activity) {
    try {
      return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0)
          .parentActivityName;
    } catch (final PackageManager.NameNotFoundException e) {
      return null;
    }
  }
}
