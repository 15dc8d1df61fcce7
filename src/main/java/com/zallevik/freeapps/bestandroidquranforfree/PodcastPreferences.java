package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.Context;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/** The settings screen: the analytics check box, and the player type every screen reads. */
public class PodcastPreferences extends SherlockPreferenceActivity {
  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Analytics.setupPreferences(this);
  }

  /** Remote audio is always streamed. */
  static PlayerType getPlayerType(final Context context) {
    return PlayerType.STREAM;
  }
}
