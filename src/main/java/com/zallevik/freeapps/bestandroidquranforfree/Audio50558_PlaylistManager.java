/*
 * Carries out playlist load, expand and save requests one after another on an IntentService worker
 * thread and tells clients the outcome by broadcast. LOAD reads a file through PlaylistFileStore,
 * accepts it only when it is not too old, and stores it in the static currentPlaylist. EXPAND uses
 * PlaylistExpander to rebuild that playlist with tracks taken from four string-array resources,
 * and SAVE, or an expand with saving, writes currentPlaylist to a file. Each stage writes a
 * PlaylistStatus to a field and to private SharedPreferences, which the static getStatus helpers
 * read. CANCEL is handled on the main thread in onStartCommand, so it can affect an operation the
 * worker is already running.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

// Class to run long operations in background threads
public class Audio50558_PlaylistManager extends IntentService
{
   /**
    * Handed to the IntentService constructor, which names the worker thread with it.
    */
   private static final String CLASS_NAME = "Audio50558_PlaylistManager";

   public Audio50558_PlaylistManager()
   {
      super( CLASS_NAME );
   }
   
   // Available actions ------------------------------------------------   
   public static final String ACTION_NAMESPACE = "com.zallevik.freeapps.bestandroidquranforfree.Audio50558.PlaylistManager.action.";
   /**
    * Handled in onStartCommand on arrival rather than when the worker reaches it, so it can
    * interrupt current work.
    */
   public static final String ACTION_CANCEL = ACTION_NAMESPACE + "CANCEL";
   /**
    * Operates on currentPlaylist, which a LOAD or setCurrentPlaylist must set first; otherwise the
    * request ends as ERROR_EXPANDING.
    */
   public static final String ACTION_EXPAND = ACTION_NAMESPACE + "EXPAND";
   public static final String ACTION_LOAD = ACTION_NAMESPACE + "LOAD";
   public static final String ACTION_SAVE = ACTION_NAMESPACE + "SAVE";
   
   // Broadcast actions (to report success/failure back to clients) -------------------------
   public static final String BROADCAST_ACTION_NAMESPACE = "com.zallevik.freeapps.bestandroidquranforfree.Audio50558.PlaylistManager.broadcast.";   
   /**
    * Always includes EXTRA_STATUS, plus EXTRA_FILENAME for load and save failures or
    * EXTRA_PLAYLIST_ID for expand failures, when those values are available.
    */
   public static final String BROADCAST_ACTION_ERROR = BROADCAST_ACTION_NAMESPACE + "ERROR";   
   public static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = BROADCAST_ACTION_NAMESPACE + "PLAYLIST_EXPANDED";
   public static final String BROADCAST_ACTION_PLAYLIST_LOADED = BROADCAST_ACTION_NAMESPACE + "PLAYLIST_LOADED";
   /**
    * Used when a load completed without yielding a playlist (stale, missing or unreadable file),
    * kept apart from the error broadcast.
    */
   public static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = BROADCAST_ACTION_NAMESPACE + "PLAYLIST_NOT_LOADED";
   public static final String BROADCAST_ACTION_PLAYLIST_SAVED = BROADCAST_ACTION_NAMESPACE + "PLAYLIST_SAVED";

   // Expected extras -----------------------------------------------------
   public static final String EXTRA_NAMESPACE = "com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.";
   /**
    * These four resource ids name the string arrays that EXPAND reads for the new tracks; each
    * falls back to 0 when missing.
    */
   public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_NAMESPACE + "DESCRIPTIONS_RES_ID";
   public static final String EXTRA_FILENAME = EXTRA_NAMESPACE + "FILENAME";
   public static final String EXTRA_FILES_RES_ID = EXTRA_NAMESPACE + "FILES_RES_ID";
   /**
    * Upper age limit for a loaded playlist; a value of zero or less disables the check.
    */
   public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_NAMESPACE + "MAX_AGE_MILLISECS";
   public static final String EXTRA_PLAYLIST_ID = EXTRA_NAMESPACE + "PLAYLIST_ID";
   /**
    * Effective only when EXTRA_FILENAME is not an empty string, which is then the file the
    * expanded playlist is saved to.
    */
   public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_NAMESPACE + "SAVE_AFTER_EXPANDING";
   public static final String EXTRA_STATUS = EXTRA_NAMESPACE + "STATUS";   
   public static final String EXTRA_TITLES_RES_ID = EXTRA_NAMESPACE + "TITLES_RES_ID";   
   public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_NAMESPACE + "TRACK_TYPES_RES_ID";

   // Preference name where to store current status
   public static final String PREF_NAMESPACE = "com.zallevik.freeapps.bestandroidquranforfree.Audio50558.PlaylistManager";
   /**
    * Key in the PREF_NAMESPACE preferences that holds the last status name written by setStatus.
    */
   public static final String PREF_NAME_STATUS = "STATUS";
   
   // Expander/storage used internally to do a long-running operation
   // (marked as volatile, as both the main thread and the background threads need to
   // be able to change them)
   private volatile PlaylistExpander                expander;
   /**
    * A new PlaylistFileStore is assigned at each load and save, so cancellation in onDestroy or
    * onStartCommand targets the latest file operation.
    */
   private volatile PlaylistFileStore        storage;
   
   // Local copy of the playlist currently running
   private static Playlist          currentPlaylist;
   
   // Whether this playlist has been cancelled
   private volatile boolean         cancelled;
   
   // Status at a specific time (marked as volatile, as both the main thread and the background threads
   // need to be able to change it)
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

   /**
    * Static access to the playlist last loaded or expanded, for callers without a service
    * instance; it stays null until something sets it.
    */
   static Playlist getCurrentPlaylist()
   {
      return currentPlaylist;
   }

   /**
    * Creates a store, loads the file, and hands back the playlist only for a load that neither
    * failed nor was cancelled and whose file is recent enough. Any other outcome returns null,
    * with the cause recorded in status.
    */
   private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
   {
      storage = new PlaylistFileStore();
      Playlist result = null;
      if (storage != null)
      {
         try
         {
            // Captured before reading, so the age is computed from the start of the request.
            long currTimeMillisecs = System.currentTimeMillis();
            storage.load(this, filename);
            // A cancelled load sets no status here, so it stays LOADING and the result stays
            // null; a failed one is ERROR_LOADING.
            if (!(storage.isCancelled() || storage.isFailed()))
            {
               // Calculate age
               long playlistAgeMillisecs = currTimeMillisecs - storage.timestamp;   
               
               // Determine based on age whether to load it
               if ((maxAgeMillisecs > 0)
                     && ((playlistAgeMillisecs < 0) || (playlistAgeMillisecs > maxAgeMillisecs)))
               {
                  // For example, with maxAge 86400000 ms and a file written 100000000 ms earlier,
                  // the age is over the limit, so the status is STALE and the result stays null. A
                  // future timestamp yields a negative age and is treated alike.
                  setStatus(PlaylistStatus.STALE);
               }
               else
               {
                  // This is the only path that produces a playlist, and it always pairs it with
                  // FRESH.
                  result = storage.getPlaylist(this);
                  setStatus(PlaylistStatus.FRESH);
               }
            }               
            else if (storage.isFailed())
            {
               setStatus(PlaylistStatus.ERROR_LOADING);
            }
         }
         catch (FileNotFoundException fnfex)
         {
            // Must come before the IOException handler, since FileNotFoundException extends it; a
            // missing file is therefore reported as NOT_FOUND.
            setStatus(PlaylistStatus.NOT_FOUND);
         }
         catch (IOException ioex)
         {
            ioex.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
         }
      }
      return result;
   }
   
   /**
    * Reads the status from preferences rather than from the field, so any component with a context
    * can call it, even after the service has ended. With nothing stored it gives UNKNOWN.
    */
   static PlaylistStatus getStatus(ContextWrapper context)
   {
      PlaylistStatus result = PlaylistStatus.UNKNOWN;
      SharedPreferences prefs = context.getSharedPreferences(PREF_NAMESPACE,
            Context.MODE_PRIVATE);
      if ((prefs != null) && prefs.contains(PREF_NAME_STATUS))
      {
         // valueOf only accepts names of PlaylistStatus constants, which is what setStatus stores.
         result = PlaylistStatus.valueOf(prefs.getString(PREF_NAME_STATUS,
               PlaylistStatus.UNKNOWN.name()));
      }
      return result;
   }
   
   /**
    * Lets a caller provide the playlist that subsequent EXPAND or SAVE requests use.
    */
   static void setCurrentPlaylist(Playlist newPlaylist)
   {
      currentPlaylist = newPlaylist;
   }
   
   /**
    * Saves the playlist under the given name and broadcasts the outcome. A null playlist, or a
    * null or empty filename, skips straight to the error handling.
    */
   private void savePlaylist(Playlist playlistToSave, String filename)
   {
      boolean savedOK = false;
      if ((playlistToSave != null) && (filename != null) && (!"".equals(filename)))
      {
         setStatus(PlaylistStatus.SAVING);
         // Wraps the playlist to save and takes the place of any store from a previous load.
         storage = new PlaylistFileStore(playlistToSave);            
         if (storage != null)
         {
            try
            {
               storage.save(this, filename);
               // Reached only if save did not throw; an IOException skips these lines and leaves
               // savedOK false.
               setStatus(PlaylistStatus.SAVED);
               savedOK = true;
               
               // Broadcast now list saved
               Intent broadcastIntent = new Intent();
               broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
               broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
               broadcastIntent.putExtra(EXTRA_FILENAME, filename);
               sendBroadcast(broadcastIntent);
            }
            catch (IOException ioex)
            {
               ioex.printStackTrace();
            }
         }
      }
      // Common failure exit: bad arguments and IOException both produce ERROR_SAVING and an error
      // broadcast carrying the filename when one exists.
      if (!savedOK)
      {
         setStatus(PlaylistStatus.ERROR_SAVING);
         broadcastError(filename, null);            
      }
   }
   
   /**
    * The field is written before the preferences, because broadcastError reads the field to fill
    * in EXTRA_STATUS.
    */
   private void setStatus(PlaylistStatus newStatus)
   {
      status = newStatus;

      // Save current status in preferences
      SharedPreferences prefs = getSharedPreferences(PREF_NAMESPACE,
            Context.MODE_PRIVATE);
      if (prefs != null)
      {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null)
         {
            editor.putString(PREF_NAME_STATUS, newStatus.name());
            // commit is synchronous, so the new value is visible to getStatus as soon as setStatus
            // returns.
            editor.commit();
         }
      }
   }

   /**
    * Includes only non-null identifiers, so a filename marks a load or save failure and a playlist
    * id marks an expand failure; with neither, only the status goes out.
    */
   private void broadcastError(String filenameBeingSaved, String playlistBeingExpandedId)
   {
      Intent intent = new Intent();
      intent.setAction(BROADCAST_ACTION_ERROR);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra(EXTRA_STATUS, status.name());
      if (filenameBeingSaved != null)
      {
         intent.putExtra(EXTRA_FILENAME, filenameBeingSaved);
      }
      if (playlistBeingExpandedId != null)
      {
         intent.putExtra(EXTRA_PLAYLIST_ID, playlistBeingExpandedId);
      }
      sendBroadcast(intent);
   }

   static boolean isExpanding(android.content.ContextWrapper context)
   {
      return (getStatus(context) == PlaylistStatus.EXPANDING);
   }

   static boolean isLoading(android.content.ContextWrapper context)
   {
      PlaylistStatus status = getStatus(context);
      // An expand is reported as loading too, so clients waiting on a load keep waiting through
      // the expansion.
      return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
   }
   
   static boolean isSaving(android.content.ContextWrapper context)
   {
      PlaylistStatus status = getStatus(context);
      // An expand is reported as saving too, as it can finish with a save when
      // EXTRA_SAVE_AFTER_EXPANDING is true.
      return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
   }

   // Cycle of life of a service -------------------------------------------------        
   @Override
   public void onCreate()
   {
      super.onCreate();
   }
   
   @Override
   public void onDestroy()
   {
      // Make sure that any running operation is terminated (a save is left to finish)
      if ((status != PlaylistStatus.SAVING) && (storage != null)
            && (storage.isPending() || storage.isRunning()))
      {
         // The store is cancelled by setting its state field directly. A save in progress is
         // excluded above so the write can finish.
         storage.state = TaskState.CANCELLED;
      }
      if ((expander != null) && (expander.isPending() || expander.isRunning()))
      {
         expander.cancel();
      }
      super.onDestroy();
   }       
   
   /**
    * Executes on the worker thread for one intent at a time, choosing a branch by action. LOAD,
    * EXPAND and SAVE each set an initial status, perform the work, set a final status and send one
    * result broadcast; expanding with saving adds a second broadcast for the save.
    */
   @Override
   protected void onHandleIntent(Intent intent)
   {
      if (intent != null)
      {
         final String action = intent.getAction();
         if (ACTION_LOAD.equals(action))
         {
            // Set first, so isLoading returns true for the whole request, including the argument
            // check.
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // 86400000 ms is one day; passing 0 lets any age through.
            long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                  86400000L);            
            if ((filename != null) && (!"".equals(filename)))
            {
               Playlist sortedPlaylist = loadPlaylist(filename, maxAgeMillisecs);
               // A load is treated as cancelled on the onStartCommand flag, a cancelled store, or
               // a cancelled expander held by this instance.
               if (cancelled || ((storage != null) && (storage.isCancelled()))
                        || ((expander != null) && (expander.isCancelled())))
               {
                  setStatus(PlaylistStatus.CANCELLED_LOADING);
                  broadcastError(filename, null);
               }
               else if (sortedPlaylist != null)
               {
                  if (sortedPlaylist != null)
                  {
                     // Broadcast now list loaded
                     Intent broadcastIntent = new Intent();
                     broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
                     broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                     // Assigned before the broadcast, so receivers calling getCurrentPlaylist
                     // receive the new playlist.
                     currentPlaylist = sortedPlaylist;
                     broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                     sendBroadcast(broadcastIntent);
                  }
               }
               else
               {
                  // Broadcast error
                  Intent broadcastIntent = new Intent();                  
                  // Reached when loadPlaylist returned null and nothing was cancelled; status
                  // already holds the reason.
                  broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
                  broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                  // Carries STALE, NOT_FOUND or ERROR_LOADING.
                  broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                  broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                  sendBroadcast(broadcastIntent);
               }
            }
            else
            {
               // A null or empty filename is rejected without loading; a null filename is simply
               // left out of the broadcast.
               setStatus(PlaylistStatus.ERROR_LOADING);
               broadcastError(filename, null);            
            }
         }
         else if (ACTION_EXPAND.equals(action))
         {
            // Set before the null check, so even a failed expand goes through EXPANDING first.
            setStatus(PlaylistStatus.EXPANDING);
            // Captured once, so a concurrent setCurrentPlaylist does not change the playlist being
            // expanded.
            final Playlist playlistToExpand = currentPlaylist;
            if (playlistToExpand != null)
            {
               final String currentPlaylistId = playlistToExpand.getId();               
               // Every one of these ids is later passed to getStringArray, so each has to name a
               // string-array resource.
               final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
               final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
               final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,
                     0);             
               final int trackTypesResId = intent.getIntExtra(
                     EXTRA_TRACK_TYPES_RES_ID, 0);
               final String filenameToSaveTo = intent.getStringExtra(EXTRA_FILENAME);
               // If the filename extra is absent it is null, which passes the empty-string test;
               // savePlaylist later turns it down with ERROR_SAVING.
               boolean saveAfterExpanding = !"".equals(filenameToSaveTo)
                     && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
               Playlist expandedPlaylist = null;
               // When the cancel came before the expand started, no work is done at all.
               if (cancelled)
               {
                  // Reported once below, as a cancelled expander is.
               }
               else
               {
                  if (playlistToExpand != null)
                  {
                     Resources res = getResources();
                     if (res != null)
                     {
                        // A fresh expander per request, stored in the field so a cancel or
                        // onDestroy can reach it during the build.
                        expander = new PlaylistExpander(playlistToExpand.getId(), playlistToExpand.getName());  
                        if (expander != null)
                        {
                           // Prepare data
                           String[] files = res.getStringArray(filesResId);
                           // These arrays are given to addTracks after setTracks has received the
                           // source playlist's tracks, together with its description and dates.
                           String[] titles = res.getStringArray(titlesResId);
                           String[] descriptions = res.getStringArray(descriptionsResId);
                           String[] trackTypes = res.getStringArray(trackTypesResId);                               
      
                           // Expand
                           expandedPlaylist = expander
                                 .setDescription(playlistToExpand.getDescription())
                                 .setCreated(playlistToExpand.getCreated())
                                 .setModified(playlistToExpand.getModified())
                                 .setTracks(playlistToExpand.getTracks())
                                 .addTracks(files, titles, descriptions, trackTypes)
                                 .build();                              
                        }
                     }
                  }
               }                  
               
               // && takes precedence over ||, so this means the flag or a cancelled expander;
               // either way the built playlist is dropped.
               if (cancelled || (expander != null) && expander.isCancelled())
               {
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError(null, currentPlaylistId);            
               }
               else if (expandedPlaylist != null)
               {
                  setStatus(PlaylistStatus.EXPANDED);
                  if (expandedPlaylist != null)
                  {
                     // Broadcast now list expanded
                     Intent broadcastIntent = new Intent();
                     broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
                     broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                     // currentPlaylist now holds the expanded playlist, which a later SAVE would
                     // write.
                     currentPlaylist = expandedPlaylist;
                     broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                     sendBroadcast(broadcastIntent);
                  }                     
                  // Happens after the expand broadcast, taking status from EXPANDED through SAVING
                  // to SAVED or ERROR_SAVING.
                  if (saveAfterExpanding)
                  {
                     savePlaylist(expandedPlaylist, filenameToSaveTo);
                  }
               }
               else
               {
                  // Covers a null result from build without cancellation, and a null getResources.
                  setStatus(PlaylistStatus.ERROR_EXPANDING);
                  broadcastError(null, currentPlaylistId);
               }
            }
            else
            {
               // No playlist means no id, so only the status is broadcast.
               setStatus(PlaylistStatus.ERROR_EXPANDING);
               broadcastError(null, null);            
            }   
         }
         else if (ACTION_SAVE.equals(action))
         {
            // Saves currentPlaylist as it is; a null playlist makes savePlaylist report
            // ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            final Playlist playlistToSave = currentPlaylist;
            final String filenameToSaveTo = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(playlistToSave, filenameToSaveTo);
         }
         else if (ACTION_CANCEL.equals(action))
         {
            // Ignore
         }
      }
   }
   
   /**
    * Called on the main thread for each start request before the intent reaches the worker queue,
    * so a cancel can touch objects that onHandleIntent is using right now.
    */
   @Override
   public int onStartCommand(Intent intent, int flags, int startId)
   {
      if (   (intent != null)
          && (ACTION_CANCEL.equals(intent.getAction())))
      {
         // Set the flag locally (not only in the expander or loader) 
         // to optimize flow, so that there's no extra no corrections at the end of each step just
         // to see if it was cancelled. 
         cancelled = true;
         
         // These fields hold the objects the worker created most recently, which may belong to an
         // operation that has already ended.
         if (storage != null)
         {            
            storage.state = TaskState.CANCELLED;
         }
         if (expander != null)
         {
            expander.cancel();
         }
         
         // Requests that the service stop, which results in onDestroy.
         stopSelf();
      }
      // The CANCEL intent is still queued by IntentService; onHandleIntent ignores it.
      return super.onStartCommand(intent, flags, startId);
   }
}
