/*
 * Handles playlist LOAD, EXPAND and SAVE requests one by one on the IntentService worker thread
 * and reports every outcome by broadcast. LOAD reads a file with PlaylistFileStore and refuses it
 * when it is older than a maximum age. EXPAND feeds the current playlist and four string-array
 * resources to PlaylistExpander and can save the result, and SAVE writes the current playlist out.
 * The static currentPlaylist links the three, so EXPAND and SAVE depend on a prior LOAD or
 * setCurrentPlaylist. Progress is stored as a PlaylistStatus in a private preferences file for the
 * static helpers, and CANCEL is handled in onStartCommand by flagging the active store or
 * expander.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio50552_PlaylistManager extends IntentService {

    /**
     * Status lives in a preferences file of its own under the key "STATUS", so the two manager
     * classes in this document do not share one status.
     */
    private static final String PREFS_NAME = "com.zallevik.freeapps.bestandroidquranforfree.Audio50552.PlaylistManager";

    /**
     * Actions and broadcasts use a prefix unique to this class, which separates its traffic from
     * the other manager's; the EXTRA_ keys that follow have no such prefix and match in both
     * classes.
     */
    public static final String ACTION_LOAD = "com.zallevik.freeapps.bestandroidquranforfree.Audio50552.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "com.zallevik.freeapps.bestandroidquranforfree.Audio50552.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND = "com.zallevik.freeapps.bestandroidquranforfree.Audio50552.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL = "com.zallevik.freeapps.bestandroidquranforfree.Audio50552.PlaylistManager.action.CANCEL";
    public static final String EXTRA_FILENAME = "com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = "com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_FILES_RES_ID = "com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_STATUS = "com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.STATUS";
    public static final String BROADCAST_ACTION_PLAYLIST_LOADED = "com.zallevik.freeapps.bestandroidquranforfree.Audio50552.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = "com.zallevik.freeapps.bestandroidquranforfree.Audio50552.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = "com.zallevik.freeapps.bestandroidquranforfree.Audio50552.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ACTION_PLAYLIST_SAVED = "com.zallevik.freeapps.bestandroidquranforfree.Audio50552.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ACTION_ERROR = "com.zallevik.freeapps.bestandroidquranforfree.Audio50552.PlaylistManager.broadcast.ERROR";

    /**
     * Being static, the playlist survives individual service instances. LOAD and EXPAND overwrite
     * it, EXPAND and SAVE consume it, and outside code uses getCurrentPlaylist and
     * setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * The main thread (onStartCommand, onDestroy) writes these fields and the worker thread
     * (onHandleIntent) reads them, which is why they are volatile; once cancelled is set, it is
     * never cleared in this instance.
     */
    private volatile boolean cancelled;
    private volatile PlaylistFileStore playlistStore;
    private volatile PlaylistExpander expander;
    /**
     * Mirrors the persisted status in memory, and broadcastError reports it, so a new status has
     * to be set before its error broadcast is sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    public Audio50552_PlaylistManager() {
        super("Audio50552_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Yields a playlist only after a successful, uncancelled load that passes the age test; any
     * other outcome gives null, with the cause recorded in status.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMilliseconds) {
        Playlist playlist = null;
        playlistStore = new PlaylistFileStore();
        if (playlistStore != null) {
            try {
                // Read before load, so the load time does not add to the computed age.
                long nowMilliseconds = System.currentTimeMillis();
                playlistStore.load(this, fileName);
                // A cancel returns with the status untouched, which is still LOADING when reached
                // from onHandleIntent; a file that is not a playlist is ERROR_LOADING.
                if (playlistStore.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                if (playlistStore.isCancelled() || playlistStore.isFailed()) {
                    return playlist;
                }
                long ageMilliseconds = nowMilliseconds - playlistStore.timestamp;
                // A non-positive max age skips the test, and a negative age (a timestamp later
                // than now) is treated as stale. For example, with a max of 3600000 ms, a file
                // stamped 4000000 ms before now is STALE and null comes back, while one stamped
                // 1000000 ms before is FRESH.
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
     * Returns the status last written to preferences, or UNKNOWN if none was, so callers need only
     * a context and no service instance.
     */
    static PlaylistStatus getStoredStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            // valueOf would throw IllegalArgumentException on an unknown name; the only writer,
            // setStatus, stores status.name().
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Allows a playlist to be installed for EXPAND or SAVE without a LOAD.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Reached from ACTION_SAVE and after a successful expand. A null playlist or a null or empty
     * file name yields ERROR_SAVING and an error broadcast, without a file name extra when the
     * name is null.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }

        // Reset here since the expand path comes in with status EXPANDED; while the status is
        // SAVING, onDestroy does not cancel the store.
        setStatus(PlaylistStatus.SAVING);
        // Takes the place of any store left by a load, so a cancel from here on hits this save.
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
            // Only the file name travels with SAVED; the playlist written is always the value of
            // currentPlaylist at that point.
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
     * commit is synchronous, so getStoredStatus already returns this status once the call is done.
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
     * Includes the status last set, and the file name and playlist id only when they are non-null.
     * Load and save failures supply the name, and expand failures supply the id or nothing.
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
        // The helpers read the persisted value, so they reflect the last setStatus whether or not
        // the service is running.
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
        // A store is not touched during SAVING; otherwise a pending or running load is cancelled
        // by writing its state.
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
     * IntentService delivers intents here on its worker thread, one after another in arrival
     * order, so the three actions never run concurrently in one instance.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to 86400000 ms, one day, when the extra is missing; 0 or less makes
                // loadPlaylist skip the age test.
                final long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    Playlist playlist = loadPlaylist(fileName, maxAgeMilliseconds);
                    // A cancel outranks the load result: a playlist that did load is discarded and
                    // currentPlaylist is kept. A cancelled expander from a previous EXPAND in this
                    // instance is counted too.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before the broadcast, so receivers, who get only the file
                            // name, can read the playlist through getCurrentPlaylist.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Receivers learn the reason from this: STALE, NOT_FOUND or ERROR_LOADING.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                        sendBroadcast(broadcastIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expands whatever the last LOAD, EXPAND or setCurrentPlaylist stored; if that is
                // null, the request fails immediately as ERROR_EXPANDING with neither name nor id.
                Playlist playlist = currentPlaylist;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    final String playlistId = playlist.getId();

                    // All four extras must hold string array resource ids. An absent extra yields
                    // 0, which is not a valid id, and getStringArray would then throw
                    // Resources.NotFoundException.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // Only "" is excluded here. With a null name and the flag true, savePlaylist
                    // is still called and reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(fileName)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist expandedPlaylist = null;
                    if (cancelled) {
                        // Reported once below, as a cancelled expander is.
                    } else {
                        if (playlist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // Assigned to the field before building, so a cancel from the main
                                // thread can reach it during build.
                                expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                                if (expander != null) {
                                    String[] fileNames = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);

                                    // The expander receives the source's id, name, description,
                                    // author, creation time and existing tracks, and then the four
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
                    // Tested after build, so a cancel that lands mid-build gives
                    // CANCELLED_EXPANDING and neither the EXPANDED broadcast nor a save happens.
                    if (cancelled || expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Updated before broadcasting, so the expanded playlist is what a
                            // later SAVE writes.
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // Runs only after EXPANDED has been sent, so receivers see that first and
                        // then SAVED or an ERROR with ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Writes the shared playlist; if none exists, savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist
                        , intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Executes on the main thread ahead of the queue, so a CANCEL reaches a task that is in
     * progress instead of waiting behind it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String command = intent.getAction();
            if (ACTION_CANCEL.equals(command)) {
                // The flag and the store and expander states are what the worker inspects after
                // loading and after building.
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Requests that the service stop; onDestroy then cancels a pending or running
                // store and expander as well.
                stopSelf();
            }
        }
        // super still queues the CANCEL intent, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
