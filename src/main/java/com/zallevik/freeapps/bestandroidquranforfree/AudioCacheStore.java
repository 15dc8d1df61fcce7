package com.zallevik.freeapps.bestandroidquranforfree;

/** The audio cache map: for each remote uri, its local file, download state and progress. */
public interface AudioCacheStore {
  CacheItem getItem(String url);

  boolean contains(String url);

  /** The folder that holds the cached files. */
  String getCacheFolder();

  void setListener(AudioCacheListener listener);

  void setProgress(String uri, int progress);

  void setProgressWithStatus(String uri, int progress, CacheState status);

  CacheState getStatus(String uri);

  void setStatus(String uri, CacheState status);

  String getPath(String uri);

  String getTempPath(String uri);

  /** True once the file has been downloaded completely. */
  boolean isCached(String uri);

  void setFlag(String uri, boolean cached);

  void setPath(String uri, String filename);

  /** The path a new download of uri is saved under. */
  String createPath(String uri);
}
