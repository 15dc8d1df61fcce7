package com.zallevik.freeapps.bestandroidquranforfree;

import android.os.AsyncTask;

import java.io.File;

/** Deletes a cached file off the main thread and tells its callback whether it is gone. */
class CacheFileChecker extends AsyncTask<String, Void, Boolean> {
  private final CacheFileCheckCallback callback;

  CacheFileChecker(final CacheFileCheckCallback callback) {
    this.callback = callback;
  }

  @Override
  protected Boolean doInBackground(final String... paths) {
    final File file = new File(paths[0]);
    return file.delete() || !file.exists();
  }

  @Override
  protected void onPostExecute(final Boolean deleted) {
    callback.onChecked(deleted);
  }
}
