/*
 * Runs playlist jobs on the IntentService worker thread. LOAD reads a stored playlist through
 * PlaylistFileStore and keeps it only if it is young enough. EXPAND builds a full playlist from
 * the current one plus four string-array resources via PlaylistExpander, and SAVE writes the
 * current playlist to a file. Each outcome goes out as a broadcast, and each status change is also
 * stored in private preferences so the static is* helpers can poll it. Results sit in a static
 * field that EXPAND and SAVE read, so a LOAD or setCurrentPlaylist must come first.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio50505_PlaylistManager extends IntentService {
	/**
	 * Shared by every instance in the process, so it outlives one service run; written by a
	 * successful LOAD or EXPAND and by setCurrentPlaylist, and read by EXPAND and SAVE.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * In-memory copy of the last value passed to setStatus; broadcasts read this copy, while other
	 * components read the preferences copy through readStatus.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN; 
	/**
	 * Volatile because the worker thread replaces these on each job while onStartCommand and
	 * onDestroy read them on the main thread to cancel.
	 */
	private volatile PlaylistFileStore playlistStore;
	private volatile PlaylistExpander expander;	
    /**
     * Set only in onStartCommand and only ever to true; the worker checks it after a load and
     * before and after an expand.
     */
    private volatile boolean cancelled;

	@Override
	public void onCreate() {
		super.onCreate();
	}	
	
	@Override
	public void onDestroy() {
		// A store is not cancelled while status is SAVING, so a write in progress is left to
		// finish; a load or an expander still pending or running is cancelled.
		if(status != PlaylistStatus.SAVING && playlistStore != null && 
				(playlistStore.isPending() || playlistStore.isRunning())) playlistStore.state = TaskState.CANCELLED;
		if(expander != null && (expander.isPending() || expander.isRunning())) expander.cancel();
		super.onDestroy();
	}

	public Audio50505_PlaylistManager() {
		super("Audio50505_PlaylistManager");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    // Runs on the main thread before the intent is queued, so a cancel reaches the store or
	    // expander while a long job is still busy on the worker.
	    if(intent != null && 
        	LOCAL_ACTION_CANCEL.equals(intent.getAction())) {
        		
    		/* IMPORTANT: we need to cancel as soon as possible, without queuing up the 
    		 * request in onHandleIntent() */

    		cancelled = true;
    		
    		if(playlistStore != null) playlistStore.state = TaskState.CANCELLED;
    		if(expander != null) expander.cancel();
    		stopSelf();
        }
    
	    // The cancel intent is still passed on and queued; when its turn comes onHandleIntent does
	    // nothing with it.
	    return super.onStartCommand(intent, flags, startId);
	}
		
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			
			if (Audio50505_PlaylistManager.ACTION_LOAD.equals(action)) {
				// LOADING is stored first so isLoading reports true for the whole read.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(Audio50505_PlaylistManager.EXTRA_FILENAME);
				// defaults to one day
				final long maxAgeMillisecs = intent.getLongExtra(
						Audio50505_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 86400000L);
				
				// A missing or empty filename fails before any store is made; status is set before
				// broadcastError because the error intent carries the current status.
				if(filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);					
				}
				else {
					// Returns null unless the file exists, loads without failing or being
					// cancelled and is within maxAgeMillisecs; a value of 0 or less accepts any
					// age.
					final Playlist list = loadPlaylist(filename, maxAgeMillisecs);
					
					// The cancel check comes before the null check so a cancelled load is reported
					// once, as CANCELLED_LOADING, and not also as not loaded.
					if(cancelled || (playlistStore != null && playlistStore.isCancelled()) || 
							(expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else {
						if(list != null) {
							if(list != null) {
								final Intent _intent = new Intent();
								_intent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
								_intent.addCategory(Intent.CATEGORY_DEFAULT);
								// Only a non-null result replaces the shared playlist; a stale or
								// failed load leaves the previous one in place.
								currentPlaylist = list;
								
								_intent.putExtra(EXTRA_FILENAME, filename);
						
								this.sendBroadcast(_intent);
							}
						}
						else {
							// Status here is whatever loadPlaylist() last set: STALE, NOT_FOUND,
							// ERROR_LOADING, LOADING after a cancelled store, or FRESH if
							// getPlaylist() returned null.
							final Intent intentPlaylistNotLoaded = new Intent();
							// Receivers can tell a stale file from a missing or unreadable one
							// only by EXTRA_STATUS.
							intentPlaylistNotLoaded.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
							intentPlaylistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
							
							// Pass along status
							intentPlaylistNotLoaded.putExtra(EXTRA_STATUS, status.name());
							intentPlaylistNotLoaded.putExtra(EXTRA_FILENAME, filename);
							this.sendBroadcast(intentPlaylistNotLoaded);
						}																		
					}
				}
			} 
			else if (Audio50505_PlaylistManager.ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// EXPAND needs a playlist already in memory; without one it fails at once with
				// ERROR_EXPANDING and an error broadcast carrying neither filename nor id.
				if(Audio50505_PlaylistManager.currentPlaylist != null) {
					final Playlist partial = Audio50505_PlaylistManager.currentPlaylist;
					final String playlistId = partial.getId();
					
					// Each resource id is 0 when its extra is absent; the four arrays read by
					// these ids go to setTracks in files, titles, descriptions, types order.
					final int track_files = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);				
					final int track_titles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);				
					final int track_descr = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int track_types = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
					// "".equals(null) is false, so a missing filename still yields true when the
					// flag is set, and savePlaylist then reports ERROR_SAVING; with filename "" no
					// save is tried.
					final boolean saveAfterExpanding = !"".equals(playlistFilename) &&
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				
					Playlist list = null;
					
					if(cancelled) {
						// Reported once below, as a cancelled expander is.
					}
					else {
						final Resources res = this.getResources();
						if(partial != null && res != null) {
							// The expander takes the partial playlist's id and name, so the
							// expanded result keeps the same id.
							expander = new PlaylistExpander(partial.getId(), partial.getName());				
							if(expander != null) {
								final String[] files = res.getStringArray(track_files);
								final String[] titles = res.getStringArray(track_titles);
								final String[] descriptions = res.getStringArray(track_descr);
								final String[] types = res.getStringArray(track_types);
								
								// Copy the partial playlist's details, then add the tracks
								list = expander.setDescription(partial.getDescription())
										.setCategory(partial.getCategory())
										.setIconUrl(partial.getIconUrl())
										.setLanguage(partial.getLanguage())
										.setTracks(files, titles, descriptions, types)
										.build();
							}
						}
					}
					
					// Checked after building, since a cancel arriving mid-build marks the expander
					// even if build still returns a list; such a list is dropped.
					if(cancelled || expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if(list != null) {
						setStatus(PlaylistStatus.EXPANDED);
												
						if(list != null) {
							final Intent _intent = new Intent();
							_intent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
							_intent.addCategory(Intent.CATEGORY_DEFAULT);
						
							// The expanded list becomes the shared playlist before the broadcast,
							// so receivers calling getCurrentPlaylist see it.
							currentPlaylist = list;							
							_intent.putExtra(EXTRA_PLAYLIST_ID, list.getId());
							this.sendBroadcast(_intent);
						}
						
						// Runs after the EXPANDED broadcast, so status then moves on to SAVING and
						// ends as SAVED or ERROR_SAVING.
						if(saveAfterExpanding) savePlaylist(list, playlistFilename);
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (Audio50505_PlaylistManager.ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever the shared playlist holds; if nothing was loaded, expanded or
				// set, savePlaylist reports ERROR_SAVING.
				final Playlist saveList = Audio50505_PlaylistManager.currentPlaylist;
				final String filename = intent.getStringExtra(Audio50505_PlaylistManager.EXTRA_FILENAME);
				
				savePlaylist(saveList, filename);
			}			
			else if (Audio50505_PlaylistManager.LOCAL_ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand()
			}
		}
	}
	
	/**
	 * Broadcasts SAVED only when save returns without IOException; a null list, a null or empty
	 * filename or a failed write all end in ERROR_SAVING plus an error broadcast.
	 */
	private void savePlaylist(Playlist list, String filename) {
		boolean saved = false;
		
		if(list != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
	
			// Held in the field so onStartCommand can reach it; onDestroy leaves it alone because
			// status is SAVING here.
			playlistStore = new PlaylistFileStore(list);
			if(playlistStore == null) return;
			
			try {
				playlistStore.save(this, filename);
				saved = true;
			}
			catch (IOException e) {
				e.printStackTrace();
			}								
		}

		if(saved) {
			
			setStatus(PlaylistStatus.SAVED);
			
			final Intent savedIntent = new Intent();
			savedIntent.setAction(Audio50505_PlaylistManager.BROADCAST_ACTION_PLAYLIST_SAVED);
			savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			savedIntent.putExtra(EXTRA_FILENAME, filename);
			this.sendBroadcast(savedIntent);
		}
		else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * Returns UNKNOWN when no status has been stored yet, otherwise the enum whose name setStatus
	 * wrote.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
		// Must use the same preferences name as setStatus().
		final SharedPreferences sp = context.getSharedPreferences("com.zallevik.freeapps.bestandroidquranforfree.Audio50505.PlaylistManager", MODE_PRIVATE);

		if(sp != null && sp.contains(LOCAL_PREF_KEY_STATUS)) 
			status = PlaylistStatus.valueOf(sp.getString(LOCAL_PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
				
		return status;
	}

	/**
	 * Writes both copies; commit is synchronous, so once it returns readStatus in another
	 * component sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		final SharedPreferences sp = getSharedPreferences("com.zallevik.freeapps.bestandroidquranforfree.Audio50505.PlaylistManager", MODE_PRIVATE);
		
		if(sp != null) {
			final SharedPreferences.Editor editor = sp.edit();
			if(editor != null) {
				editor.putString(LOCAL_PREF_KEY_STATUS, status.name());
				editor.commit();
			}
		}		
	}

/**
 * Status is read from the field at call time, so callers set it first; filename and id are added
 * only when non-null.
 */
private void broadcastError(String filename, String playlistId) {
	final Intent intentError = new Intent();
	intentError.setAction(BROADCAST_ACTION_ERROR);
	intentError.addCategory(Intent.CATEGORY_DEFAULT);
	intentError.putExtra(EXTRA_STATUS, status.name());
	if(filename != null) intentError.putExtra(EXTRA_FILENAME, filename);
	if(playlistId != null) intentError.putExtra(EXTRA_PLAYLIST_ID, playlistId);
	this.sendBroadcast(intentError);
}		

/**
 * Returns the playlist only when the file loads, is neither cancelled nor failed and is within
 * maxAge_ms; otherwise it returns null with status set to say why.
 */
private Playlist loadPlaylist(String filename, long maxAge_ms) {
	Playlist playlist = null;
				
	playlistStore = new PlaylistFileStore();
	if(playlistStore == null) return null;

	try {
		// Taken before load so the time spent reading does not count toward the file's age.
		final long current_ms = System.currentTimeMillis();
		
		playlistStore.load(this, filename);
		
		if(playlistStore.isCancelled() == false && playlistStore.isFailed() == false) {
			// Example: a timestamp two hours old gives 7,200,000, within the default 86,400,000
			// (one day), so FRESH; one minute ahead gives -60,000, which is STALE unless maxAge_ms
			// is 0 or less.
			final long diff_ms = current_ms - playlistStore.timestamp;
		
			// Obj file could be in future if user changed device clock
			// Depends on value passed for age
			
			if(maxAge_ms <= 0 || (diff_ms >= 0 && diff_ms <= maxAge_ms)) {
				playlist = playlistStore.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
			}
			else {
				setStatus(PlaylistStatus.STALE);
			}
		}
		else if(playlistStore.isFailed()) {
			// A cancelled store sets no status here, leaving LOADING; the caller then reports it
			// as CANCELLED_LOADING.
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
	} 
	catch (FileNotFoundException e) {
		// Caught before IOException so a missing file is reported as NOT_FOUND rather than
		// ERROR_LOADING.
		setStatus(PlaylistStatus.NOT_FOUND);
	} 
	catch (IOException e) {
		e.printStackTrace();
		setStatus(PlaylistStatus.ERROR_LOADING);
	}
				
	return playlist;
}

static boolean isExpanding(ContextWrapper context) {
	return (readStatus(context) == PlaylistStatus.EXPANDING);
}

static boolean isLoading(ContextWrapper context) {
	final PlaylistStatus status = readStatus(context);
	return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
}

static boolean isSaving(ContextWrapper context) {
	final PlaylistStatus status = readStatus(context);
	// EXPANDING counts here too, as it does in isLoading.
	return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
}

static Playlist getCurrentPlaylist() {
	return currentPlaylist;
}

/**
 * Lets other code put a playlist in place before sending EXPAND or SAVE; it is held in memory
 * only, not stored.
 */
static void setCurrentPlaylist(Playlist replacementObj) {
	currentPlaylist = replacementObj;
}

// local actions
public static final String LOCAL_ACTION_CANCEL = "com.zallevik.freeapps.bestandroidquranforfree.Audio50505.PlaylistManager.action.CANCEL";

public static final String ACTION_LOAD = "com.zallevik.freeapps.bestandroidquranforfree.Audio50505.PlaylistManager.action.LOAD";
public static final String ACTION_SAVE = "com.zallevik.freeapps.bestandroidquranforfree.Audio50505.PlaylistManager.action.SAVE";
public static final String ACTION_EXPAND = "com.zallevik.freeapps.bestandroidquranforfree.Audio50505.PlaylistManager.action.EXPAND";

// shared preference key
public final static String LOCAL_PREF_KEY_STATUS = "STATUS";

// broadcast actions
public static final String BROADCAST_ACTION_PLAYLIST_LOADED = "com.zallevik.freeapps.bestandroidquranforfree.Audio50505.PlaylistManager.broadcast.PLAYLIST_LOADED";
public static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = "com.zallevik.freeapps.bestandroidquranforfree.Audio50505.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
public static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = "com.zallevik.freeapps.bestandroidquranforfree.Audio50505.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
public static final String BROADCAST_ACTION_PLAYLIST_SAVED = "com.zallevik.freeapps.bestandroidquranforfree.Audio50505.PlaylistManager.broadcast.PLAYLIST_SAVED";
public static final String BROADCAST_ACTION_ERROR = "com.zallevik.freeapps.bestandroidquranforfree.Audio50505.PlaylistManager.broadcast.ERROR";

/**
 * The extra keys lack the numbered prefix the action names carry, so the same keys serve this
 * manager and Audio50548_PlaylistManager.
 */
public static final String EXTRA_FILENAME = "com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.FILENAME";
public static final String EXTRA_FILES_RES_ID = "com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.FILES_RES_ID";
public static final String EXTRA_TITLES_RES_ID = "com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.TITLES_RES_ID";
public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
public static final String EXTRA_TRACK_TYPES_RES_ID = "com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.TRACK_TYPES_RES_ID";
public static final String EXTRA_PLAYLIST_ID = "com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.PLAYLIST_ID";

public static final String EXTRA_STATUS = "com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.STATUS";
public static final String EXTRA_MAX_AGE_MILLISECS = "com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.MAX_AGE_MILLISECS";
public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
}
