/*
 * Keeps an in-memory map of cached audio entries, writes and reads it through separate saver and
 * loader services, and drives downloading and deleting cached audio files. Requests arrive as
 * start commands or as direct calls on the bound service. The work is handed to AudioCacheSaver,
 * AudioCacheLoader, FileDownloader or CacheFileChecker, whose results return as broadcasts to the
 * three receivers registered in onCreate. Those receivers read and write this class's
 * package-private saving, loading, filename and cache fields, and the service then re-announces
 * each outcome under its own AudioCache actions. Switching to another cache file always saves the
 * current one first and loads the requested one after the save reports back.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * The AudioCacheStore methods delegate to cache. Once onDestroy has nulled it, they return neutral
 * values: an empty item, false, "", or CacheState.NONE.
 */
public class AudioCacheService extends Service implements AudioCacheStore {

    /**
     * The three receivers are kept so that onDestroy can unregister them; null means not
     * registered.
     */
    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheService$FileDownloaderReceiver downloaderReceiver;

    // Flag, filename và trạng thái của audio cache hiện tại
    String currentFilename = ""; //$NON-NLS-1$
    /**
     * saving and savingFilename describe the save in flight, and savingFilename is the key the
     * saver receiver matches results against; loading and loadingFilename do the same for loads.
     */
    boolean saving;
    boolean loading;
    String savingFilename;
    String loadingFilename;
    /**
     * This is the file requestLoad wants loaded once the current save finishes; an empty string
     * means nothing is queued.
     */
    String pendingFilename = ""; //$NON-NLS-1$
    private final Handler handler = new Handler();

    /**
     * From API 33 the receiver is registered as not exported, so broadcasts from other apps are
     * not delivered to it. Older versions have no such flag and use the two-argument form.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, filter);
    }

    /**
     * Passes the cache map to AudioCacheSaver as a parcelable extra. It returns silently for an
     * empty filename or a null cache. The cast requires cache to hold an AudioCacheMap.
     */
    private void saveCache(String filename) {
        if (filename == null || filename.length() <= 0 || cache == null)
            return;

        // A second request for the file already being saved is dropped, because the first save's
        // result will clear savingFilename.
        if (filename.equals(savingFilename))
            return;

        Intent intent = new Intent(this, AudioCacheSaver.class);
        intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.AUDIO_CACHE", (AudioCacheMap) cache);
        intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.FILENAME", filename);
        // The state is recorded before the saver starts, so the receiver can recognise the result
        // that comes back for this filename.
        saving = true;
        savingFilename = filename;

        startService(intent);
    }

    /**
     * Only requests the load. The new map arrives later in the LOADED broadcast, where the loader
     * receiver swaps it in and sets currentFilename. It does nothing once onDestroy has nulled
     * cache, or while the same file is already loading.
     */
    final void loadCache(String filename) {
        if (filename == null || filename.length() <= 0 || cache == null)
            return;

        if (filename.equals(loadingFilename))
            return;

        Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.FILENAME", filename);
        loading = true;
        loadingFilename = filename;
        startService(intent);
        // Starting the queued file directly means the saver receiver has nothing left to load for
        // it.
        if (filename.equals(pendingFilename))
            pendingFilename = ""; //$NON-NLS-1$
    }

    // Saves the current cache first; the requested one is loaded once saving finishes
    public final void requestLoad(String filename) {
        if (filename == null || filename.length() <= 0)
            return;

        // With no current file there is nothing to save, so the load starts at once. Example: with
        // currentFilename "a.dat", a request for "b.dat" sets pendingFilename to "b.dat" and
        // starts saveCache("a.dat"). The saver receiver then calls loadCache("b.dat") when the
        // save reports back.
        if (currentFilename == null || currentFilename.length() == 0) {
            loadCache(filename);
        } else {
            if (!filename.equals(currentFilename)) {
                pendingFilename = filename;
                saveCache(currentFilename);
            } else {
                // Asking for the file that is already current just drops any queued switch.
                pendingFilename = ""; //$NON-NLS-1$
            }
        }
    }

    /**
     * Each send method below broadcasts under an AudioCache action with CATEGORY_DEFAULT, so a
     * listening IntentFilter must include that category to match.
     */
    final void sendSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.zallevik.freeapps.bestandroidquranforfree.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    final void sendLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.zallevik.freeapps.bestandroidquranforfree.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    final void sendCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.zallevik.freeapps.bestandroidquranforfree.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    /**
     * A generic error carries an empty FILE extra, which tells it apart from sendFileError and
     * sendErrorMessage, both of which name the file or URI.
     */
    final void sendError() {
        Intent intent = new Intent();
        intent.setAction("com.zallevik.freeapps.bestandroidquranforfree.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.FILE", ""); //$NON-NLS-1$
        sendBroadcast(intent);
    }

    final void sendFileError(String file) {
        Intent intent = new Intent();
        intent.setAction("com.zallevik.freeapps.bestandroidquranforfree.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.FILE", file);
        sendBroadcast(intent);
    }

    /**
     * The state travels as its enum name, so listeners can turn it back with CacheState.valueOf.
     */
    final void sendStatusChange(String file, CacheState status) {
        Intent intent = new Intent();
        intent.setAction("com.zallevik.freeapps.bestandroidquranforfree.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.STATUS", status.name());
        intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.FILE", file);
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new ServiceBinder wrapping this service instance.
        IBinder binder = new ServiceBinder(this);
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when clients bind again after all of
        // them have unbound.
        return true;
    }

    @Override
    public void onCreate() {
        // The field starts as a new AudioCacheMap. The shared EMPTY instance is replaced so that
        // the listener below is never attached to it.
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap();
        }
        // The loader receiver gives a loaded map its own callback later, so this listener serves
        // only the initial map.
        cache.setListener(new CacheMapListener(AudioCacheService.this));

        // Registering each receiver once covers all four downloader outcomes; the null check means
        // it has not been registered yet.
        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.zallevik.freeapps.bestandroidquranforfree.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.zallevik.freeapps.bestandroidquranforfree.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.zallevik.freeapps.bestandroidquranforfree.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.zallevik.freeapps.bestandroidquranforfree.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(AudioCacheService.this);
            if (downloaderReceiver != null)
                registerAppReceiver(downloaderReceiver, filter);
        }

        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.zallevik.freeapps.bestandroidquranforfree.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.zallevik.freeapps.bestandroidquranforfree.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.zallevik.freeapps.bestandroidquranforfree.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(AudioCacheService.this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, filter);
                // The saving state is reset only together with the receiver that clears it, so the
                // flags never show a save whose result nobody listens for.
                saving = false;
                savingFilename = ""; //$NON-NLS-1$
            }
        }

        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.zallevik.freeapps.bestandroidquranforfree.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.zallevik.freeapps.bestandroidquranforfree.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.zallevik.freeapps.bestandroidquranforfree.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService.this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, filter);
                loading = false;
                loadingFilename = ""; //$NON-NLS-1$
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START and SET_ITEM only start the service; the SAVE_CACHE and LOAD_CACHE actions fall
        // back to the default file name when FILENAME is missing or empty.
        String action = intent.getAction();

        if (action.equals("com.zallevik.freeapps.bestandroidquranforfree.AudioCache.action.START")) {

        } else if (action.equals("com.zallevik.freeapps.bestandroidquranforfree.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.FILENAME");
            if (filename == null || filename.length() == 0)
                filename = "com.zallevik.freeapps.bestandroidquranforfree_cache.dat";
            saveCache(filename);
        } else if (action.equals("com.zallevik.freeapps.bestandroidquranforfree.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.FILENAME");
            if (filename == null || filename.length() == 0)
                filename = "com.zallevik.freeapps.bestandroidquranforfree_cache.dat";
            loadCache(filename);
        } else if (action.equals("com.zallevik.freeapps.bestandroidquranforfree.AudioCache.action.SET_ITEM")) {

        } else if (action.equals("com.zallevik.freeapps.bestandroidquranforfree.AudioCache.action.DOWNLOAD")) {
            String uri = intent.getStringExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.AUTOPLAY", false);
            downloadItem(uri, overwrite, autoplay);
        } else if (action.equals("com.zallevik.freeapps.bestandroidquranforfree.AudioCache.action.DELETE")) {
            String uri = intent.getStringExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.FROM_URI");
            deleteItem(uri);
        }

        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // a new start command arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The receivers are unregistered and their flags reset before the final save. As a result,
        // that save is not skipped by the savingFilename check, and its result broadcast is not
        // handled here.
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFilename = ""; //$NON-NLS-1$
        }

        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFilename = ""; //$NON-NLS-1$
        }

        // This writes the current map one last time; an empty currentFilename makes saveCache
        // return without saving.
        saveCache(currentFilename);

        if (cache != null)
            cache.setListener(null);
        // From here on the store methods return their neutral values and downloadItem, deleteItem
        // and cancelDownload return early.
        cache = null;
    }

    @Override
    public final CacheItem getItem(String url) {
        return cache == null ? CacheItem.empty()
                             : cache.getItem(url);
    }

    @Override
    public final boolean contains(String url) {
        return cache == null ? false
                             : cache.contains(url);
    }

    @Override
    public final String getCacheFolder() {
        return cache == null ? ""
                             : cache.getCacheFolder();
    }

    @Override
    public final void setListener(AudioCacheListener listener) {
        // The listener is kept on the service itself and is not passed on to the cache map.
        this.listener = listener;
    }

    @Override
    public final void setProgress(String from_uri, int progress) {
        if (cache != null)
            cache.setProgress(from_uri, progress);
    }

    @Override
    public final void setProgressWithStatus(String from_uri, int progress, CacheState status) {
        if (cache != null)
            cache.setProgressWithStatus(from_uri, progress, status);
    }

    @Override
    public final CacheState getStatus(String from_uri) {
        return cache == null ? CacheState.NONE
                             : cache.getStatus(from_uri);
    }

    @Override
    public final void setStatus(String from_uri, CacheState cacheState) {
        if (cache != null)
            cache.setStatus(from_uri, cacheState);
    }

    @Override
    public final String getPath(String from_uri) {
        return cache == null ? ""
                             : cache.getPath(from_uri);
    }

    @Override
    public final String getTempPath(String from_uri) {
        return cache == null ? ""
                             : cache.getTempPath(from_uri);
    }

    @Override
    public final boolean isCached(String from_uri) {
        return cache == null ? false
                             : cache.isCached(from_uri);
    }

    @Override
    public final void setFlag(String from_uri, boolean flag) {
        if (cache != null)
            cache.setFlag(from_uri, flag);
    }

    @Override
    public final void setPath(String from_uri, String filename) {
        if (cache != null)
            cache.setPath(from_uri, filename);
    }

    @Override
    public final String createPath(String from_uri) {
        return cache == null ? ""
                             : cache.createPath(from_uri);
    }

    /**
     * Returns true when the file is already on disk or a download has been handed to
     * FileDownloader. It returns false for a null cache, an empty URI, or unavailable storage.
     */
    public final boolean downloadItem(String from_uri,
                                      boolean overwrite,
                                      boolean autoplay) {
        if (cache == null || from_uri == null || from_uri.length() <= 0)
            return false;

        // An entry whose file still exists is marked READY and announced as ALREADY_IN_CACHE with
        // its path, without downloading. An entry that is cached but whose file is gone falls
        // through and is downloaded again.
        if (!overwrite && cache.isCached(from_uri)) {
            String toPath = cache.getPath(from_uri);
            if (new File(toPath).exists()) {
                cache.setStatus(from_uri, CacheState.READY);

                Intent intent = new Intent();
                intent.setAction("com.zallevik.freeapps.bestandroidquranforfree.AudioCache.broadcast.ALREADY_IN_CACHE");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.FROM_URI", from_uri);
                intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.TO_PATH", toPath);
                intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.AUTOPLAY", autoplay);

                sendBroadcast(intent);
                return true;
            }
        }

        if (!CachePreferences.isStorageAvailable())
            return false;

        // The entry stays QUEUED until the downloader's DOWNLOADING broadcast moves it on;
        // cancelDownload does nothing while an entry is in this state.
        cache.setStatus(from_uri, CacheState.QUEUED);

        // Tạo thư mục
        File cacheDir = new File(cache.getCacheFolder());
        // The result of mkdirs is ignored; it also returns false when the folder already exists.
        cacheDir.mkdirs();

        // The path is stored before the downloader starts, so getPath and the downloader receiver
        // see the same target.
        String filename = cache.createPath(from_uri);
        cache.setPath(from_uri, filename);

        // Các thông số cần thiết
        Intent intent = new Intent(this, FileDownloader.class);
        intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.FROM_URI", from_uri);
        intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.TO_PATH", cache.getPath(from_uri));
        intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.ACCEPT_HEADER", "audio/*"); //$NON-NLS-1$
        intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.AUTOPLAY", autoplay);
        // The downloader is always told not to overwrite. The caller's overwrite flag only decides
        // whether the existing-file check above is skipped.
        intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.OVERWRITE", false);
        ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
        unacceptableMimeTypes.add("text/html"); //$NON-NLS-1$
        intent.putStringArrayListExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.UNACCEPTABLE_MIME_TYPES",
                unacceptableMimeTypes);

        // Khởi động FileDownloader
        startService(intent);

        return true;
    }

    final void sendErrorMessage(String from_uri, String message) {
        Intent intent = new Intent();
        intent.setAction("com.zallevik.freeapps.bestandroidquranforfree.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.FILE", from_uri);
        sendBroadcast(intent);
    }

    /**
     * Returns false for a null cache, an empty URI, unavailable storage, or an entry that is not
     * cached. Otherwise it returns true, even when the removal has only been started.
     */
    public final boolean deleteItem(String from_uri) {
        if (cache == null)
            return false;

        if (from_uri == null || from_uri.length() <= 0)
            return false;

        if (!CachePreferences.isStorageAvailable()) {
            return false;
        }

        if (!cache.isCached(from_uri))
            return false;

        String filepath = cache.getPath(from_uri);
        // An entry with no stored path is left unchanged but still counts as handled.
        if (filepath == null || filepath.length() <= 0)
            return true;

        File file = new File(filepath);
        // Example: a cached entry whose file was removed outside the app has its flag cleared and
        // is set to READY. No broadcast is sent.
        if (!file.exists()) {
            cache.setFlag(from_uri, false);
            cache.setStatus(from_uri, CacheState.READY);
            return true;
        }

        // The existing file is handled in the background by CacheFileChecker with a
        // CacheFileCheckCallback built from the service, the URI and the path. The true return
        // only means that the check has started.
        CacheFileChecker cacheFileChecker = new CacheFileChecker(new CacheFileCheckCallback(this, from_uri, filepath));
        cacheFileChecker.execute(filepath);

        return true;
    }

    final void sendDownloading(String from_uri, String to_path) {
        Intent intent = new Intent();
        intent.setAction("com.zallevik.freeapps.bestandroidquranforfree.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.FROM_URI", from_uri);
        intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.TO_PATH", to_path);
        sendBroadcast(intent);
    }

    final void sendDownloaded(String from_uri, String to_path, boolean autoplay) {
        Intent intent = new Intent();
        intent.setAction("com.zallevik.freeapps.bestandroidquranforfree.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.FROM_URI", from_uri);
        intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.TO_PATH", to_path);
        intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.AUTOPLAY", autoplay);
        sendBroadcast(intent);
    }

    final void sendDeleted(String from_uri, String filename) {
        Intent intent = new Intent();
        intent.setAction("com.zallevik.freeapps.bestandroidquranforfree.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.FROM_URI", from_uri);
        intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.TO_PATH", filename);
        sendBroadcast(intent);
    }

    /**
     * Only a DOWNLOADING entry gets a cancel request to FileDownloader; QUEUED and every other
     * state return without action. The state becomes CANCELLED only when the downloader's
     * CANCELLED broadcast reaches the downloader receiver.
     */
    public final void cancelDownload(String from_uri) {
        if (cache == null)
            return;

        if (from_uri == null || from_uri.length() <= 0)
            return;

        CacheState status = cache.getStatus(from_uri);
        if (status == CacheState.QUEUED) {
            return;
        }

        if (status == CacheState.DOWNLOADING) {
            Intent intent = new Intent(FileDownloader.ACTION_CANCEL, null, this, FileDownloader.class);
            intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.FROM_URI", from_uri);
            startService(intent);
        }
    }

    AudioCacheListener listener;
    /**
     * The field is typed as the store interface, but saveCache casts it to AudioCacheMap, so it
     * must hold that class whenever a save runs.
     */
    AudioCacheStore cache = new AudioCacheMap();
}
