/*
 * Asks the package manager for this package's launcher activities, loads each class by name and
 * launches it through Host. For each screen it prints every row, the title, the two time labels
 * and whether play and pause show, then draws the decor view into a PNG named after the class. It
 * asserts nothing, so it fails only when a lookup, cast, draw or file write throws.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program under Robolectric, its host: launches each launcher entry of the manifest,
 * lets the screen build its list, prints what it shows and saves a screenshot to target/screens.
 * Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
  @Test
  public void start() throws Exception {
    Host host = new Host();
    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(host.app.getPackageName());
    File dir = new File("target/screens");
    // mkdirs returns false when the folder already exists; the result is ignored, and a real
    // failure shows up when the file is opened.
    dir.mkdirs();
    for (ResolveInfo entry : host.app.getPackageManager().queryIntentActivities(launcher, 0)) {
      @SuppressWarnings("unchecked")
      Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(entry.activityInfo.name);
      Activity activity = host.launch(screen);
      System.out.println("== " + screen.getSimpleName() + ": " + activity.getTitle());
      ListView list = activity.findViewById(android.R.id.list);
      // Each row is cast to AudioItem, so every launcher screen needs a list whose adapter holds
      // AudioItems.
      for (int i = 0; i < list.getAdapter().getCount(); i++) {
        AudioItem item = (AudioItem) list.getAdapter().getItem(i);
        System.out.println("  " + (i + 1) + ". " + item.getTitle() + " (" + item.getTrackType() + ") " + item.getDescription());
      }
      TextView title = activity.findViewById(R.id.track_title);
      TextView current = activity.findViewById(R.id.time_current);
      TextView total = activity.findViewById(R.id.time_total);
      System.out.println("  controls: [" + title.getText() + "] " + current.getText() + " / " + total.getText()
          + ", play " + shown(activity, R.id.play) + ", pause " + shown(activity, R.id.pause));
      View root = activity.getWindow().getDecorView();
      // createBitmap throws for zero width or height, so the decor view must already be laid out
      // after launch.
      Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
      // The class-level NATIVE graphics mode makes this draw real pixels into the bitmap.
      root.draw(new Canvas(bitmap));
      File png = new File(dir, screen.getSimpleName() + ".png");
      try (FileOutputStream out = new FileOutputStream(png)) {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("  screenshot: " + png);
    }
  }

  private static String shown(Activity activity, int id) {
    return activity.findViewById(id).getVisibility() == View.VISIBLE ? "shown" : "hidden";
  }
}
