/*
 * Serves playlist LOAD, EXPAND and SAVE requests on the IntentService worker thread and announces
 * each outcome with a broadcast. LOAD reads a file through PlaylistFileStore and drops it when it
 * is older than a maximum age. EXPAND hands the current playlist plus four string-array resources
 * to PlaylistExpander and may save the result, while SAVE writes the current playlist. All three
 * share the static currentPlaylist, so EXPAND and SAVE need an earlier LOAD or setCurrentPlaylist.
 * Each step records a PlaylistStatus in a private preferences file that the static helpers read,
 * and CANCEL is caught in onStartCommand, which flags the running store or expander.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio50370_PlaylistManager extends IntentService {

    /**
     * The status is kept in a preferences file of its own under the single key "STATUS", so the
     * two manager classes in this document keep separate statuses.
     */
    private static final String PREFS_NAME = "com.zallevik.freeapps.bestandroidquranforfree.Audio50370.PlaylistManager";

    /**
     * Action and broadcast names carry this class's own prefix, so its requests and replies can be
     * told apart from the other manager's; the EXTRA_ keys below lack that prefix and are the same
     * strings in both classes.
     */
    public static final String ACTION_LOAD = "com.zallevik.freeapps.bestandroidquranforfree.Audio50370.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "com.zallevik.freeapps.bestandroidquranforfree.Audio50370.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND = "com.zallevik.freeapps.bestandroidquranforfree.Audio50370.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL = "com.zallevik.freeapps.bestandroidquranforfree.Audio50370.PlaylistManager.action.CANCEL";
    public static final String EXTRA_FILENAME = "com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = "com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_FILES_RES_ID = "com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_STATUS = "com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.STATUS";
    public static final String BROADCAST_ACTION_PLAYLIST_LOADED = "com.zallevik.freeapps.bestandroidquranforfree.Audio50370.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = "com.zallevik.freeapps.bestandroidquranforfree.Audio50370.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = "com.zallevik.freeapps.bestandroidquranforfree.Audio50370.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ACTION_PLAYLIST_SAVED = "com.zallevik.freeapps.bestandroidquranforfree.Audio50370.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ACTION_ERROR = "com.zallevik.freeapps.bestandroidquranforfree.Audio50370.PlaylistManager.broadcast.ERROR";

    /**
     * Static, so the playlist outlives any single service instance. LOAD and EXPAND replace it,
     * EXPAND and SAVE read it, and other classes reach it through getCurrentPlaylist and
     * setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * These fields are written by onStartCommand and onDestroy on the main thread and read by
     * onHandleIntent on the worker thread, hence volatile; cancelled stays true for the rest of
     * this instance's life once set.
     */
    private volatile boolean cancelled;
    private volatile PlaylistFileStore playlistStore;
    private volatile PlaylistExpander expander;
    /**
     * The field is the in-memory twin of the persisted status, and broadcastError reads it, so
     * setStatus must run before any broadcastError that should report the new value.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    public Audio50370_PlaylistManager() {
        super("Audio50370_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns a playlist only when the file loads, is not cancelled and passes the age check;
     * every other path returns null and leaves the reason in status.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMilliseconds) {
        Playlist playlist = null;
        playlistStore = new PlaylistFileStore();
        if (playlistStore != null) {
            try {
                // Taken before load, so the time spent reading the file is not counted toward the
                // playlist's age.
                long nowMilliseconds = System.currentTimeMillis();
                playlistStore.load(this, fileName);
                // A cancel returns with the status as the caller last set it, which is LOADING
                // when called from onHandleIntent; a file that is not a playlist is ERROR_LOADING.
                if (playlistStore.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                if (playlistStore.isCancelled() || playlistStore.isFailed()) {
                    return playlist;
                }
                long ageMilliseconds = nowMilliseconds - playlistStore.timestamp;
                // A max age of 0 or less disables the check, and a timestamp in the future
                // (negative age) counts as stale. With the one-day default of 86400000 ms, a file
                // stamped 90000000 ms ago gives an age greater than 86400000, so the result is
                // STALE and the method returns null.
                if (maxAgeMilliseconds > 0
                        && (ageMilliseconds < 0 || ageMilliseconds > maxAgeMilliseconds)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlist = playlistStore.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the persisted status, so any component with a context can ask about progress without a
     * service instance; returns UNKNOWN when nothing was ever stored.
     */
    static PlaylistStatus getStoredStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            // valueOf throws IllegalArgumentException for a string that names no constant;
            // setStatus stores only name() values, which round-trip.
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Lets other code seed the playlist that EXPAND and SAVE act on without going through LOAD.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Used by ACTION_SAVE and by the save-after-expand path. A null playlist or a null or empty
     * file name ends as ERROR_SAVING with an error broadcast, and a null file name is left out of
     * that broadcast.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }

        // Set again here because the expand path arrives with status EXPANDED; onDestroy leaves
        // the store running while the status is SAVING.
        setStatus(PlaylistStatus.SAVING);
        // Replaces any store left from a load, so a cancel arriving from now on targets this save.
        playlistStore = new PlaylistFileStore(playlist);
        if (playlistStore == null) {
            return;
        }
        try {
            // keeps the IOException catch valid even if writeToFile declares no checked exception
            if (false) {
                throw (IOException) null;
            }
            playlistStore.save(this, fileName);
            setStatus(PlaylistStatus.SAVED);
            // The SAVED broadcast carries only the file name; in both callers the saved playlist
            // is the one currentPlaylist holds at that moment.
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
            sendBroadcast(broadcastIntent);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    /**
     * commit writes before it returns, so a getStoredStatus call made after setStatus returns sees
     * the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the status most recently set, plus whichever of the file name and playlist id is
     * non-null. LOAD and SAVE failures pass the file name, and EXPAND failures pass the playlist
     * id or nothing.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ACTION_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    //region Status helper methods

    static boolean isExpanding(ContextWrapper contextWrapper) {
        // These helpers compare the persisted status, so they answer from the last setStatus, even
        // when no service instance is running.
        return getStoredStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStoredStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStoredStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    //endregion

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the store is left alone, so only a pending or running load is
        // cancelled, by setting its state directly.
        if (status != PlaylistStatus.SAVING
                && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
            playlistStore.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }


    /**
     * IntentService calls this on its worker thread for one intent at a time in arrival order, so
     * LOAD, EXPAND and SAVE never overlap within one instance.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra defaults to 86400000 ms, which is one day; a value of 0 or less
                // turns off the age check in loadPlaylist.
                final long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    Playlist playlist = loadPlaylist(fileName, maxAgeMilliseconds);
                    // Cancellation takes precedence over the result: even a loaded playlist is
                    // dropped and currentPlaylist stays unchanged. A cancelled expander left from
                    // an earlier EXPAND in this instance also counts.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before sending, so LOADED receivers can fetch the playlist
                            // through getCurrentPlaylist, because the broadcast itself carries
                            // only the file name.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status tells receivers why the load failed: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                        sendBroadcast(broadcastIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Works on whatever the last LOAD, EXPAND or setCurrentPlaylist left; with nothing
                // there, it fails at once as ERROR_EXPANDING with no file name or id.
                Playlist playlist = currentPlaylist;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    final String playlistId = playlist.getId();

                    // Each of the four ids must name a string array resource. A missing extra
                    // gives 0, which is no valid resource id, so getStringArray would throw
                    // Resources.NotFoundException.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // Only an empty name is refused here. A null name with the flag set still
                    // reaches savePlaylist, which ends it as ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(fileName)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist expandedPlaylist = null;
                    if (cancelled) {
                        // Reported once below, as a cancelled expander is.
                    } else {
                        if (playlist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // Kept in the field before it is used, so onStartCommand or
                                // onDestroy can cancel it while build runs.
                                expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                                if (expander != null) {
                                    String[] fileNames = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);

                                    // The expander is given the source's id, name, description,
                                    // author, creation time and tracks, and then the four resource
                                    // arrays through addTracks.
                                    expandedPlaylist = expander
                                            .setDescription(playlist.getDescription())
                                            .setAuthor(playlist.getAuthor())
                                            .setCreated(playlist.getCreated())
                                            .setTracks(playlist.getTracks())
                                            .addTracks(fileNames, titles, descriptions, trackTypes)
                                            .build();
                                }
                            }
                        }
                    }
                    // Checked after build, so a cancel that arrives during the build still reports
                    // CANCELLED_EXPANDING and skips both the EXPANDED broadcast and the save.
                    if (cancelled || expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced before the broadcast, so a later
                            // SAVE writes the expanded version.
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // The save follows the EXPANDED broadcast, so receivers get EXPANDED first
                        // and then either SAVED or an ERROR carrying ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves the shared playlist; when nothing has been loaded or set, savePlaylist
                // turns this into ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist
                        , intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a CANCEL takes effect while an
     * earlier intent is still being handled instead of waiting its turn.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String command = intent.getAction();
            if (ACTION_CANCEL.equals(command)) {
                // The worker checks this flag and the store and expander states after loading and
                // after building.
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Asks the system to stop the service; onDestroy also cancels any pending or
                // running store and expander.
                stopSelf();
            }
        }
        // The CANCEL intent still goes to super, which queues it for onHandleIntent, where it does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
