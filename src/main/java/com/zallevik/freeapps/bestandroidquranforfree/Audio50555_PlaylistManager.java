/*
 * Carries out playlist loading, expansion and saving on an IntentService worker thread, one queued
 * intent at a time. A load reads a file through PlaylistFileStore and accepts it only when its
 * timestamp is young enough. An expand rebuilds the static current playlist with PlaylistExpander
 * from four string-array resources. A save writes that playlist to a named file. Every step stores
 * a PlaylistStatus in a field and in private SharedPreferences, so static helpers can report
 * progress from other components. Outcomes are broadcast, and a cancel intent is acted on in
 * onStartCommand before the queue reaches it.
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

/**
 * Work is serialised on one worker thread, so a save sent after an expand runs on the expanded
 * playlist; only ACTION_CANCEL is acted on out of turn.
 */
public class Audio50555_PlaylistManager extends IntentService
{
	/**
	 * The numbered segment in each action keeps intents built for the other manager class from
	 * matching any branch here.
	 */
	public static final String	ACTION_LOAD_PLAYLIST
			= "com.zallevik.freeapps.bestandroidquranforfree.Audio50555."
			+ "PlaylistManager.action." + "LOAD";

	public static final String	ACTION_SAVE_PLAYLIST
			= "com.zallevik.freeapps.bestandroidquranforfree.Audio50555."
			+ "PlaylistManager.action." + "SAVE";

	public static final String  ACTION_EXPAND_PLAYLIST
			= "com.zallevik.freeapps.bestandroidquranforfree.Audio50555."
			+ "PlaylistManager.action." + "EXPAND";

	public static final String  ACTION_CANCEL
            = "com.zallevik.freeapps.bestandroidquranforfree.Audio50555."
			+ "PlaylistManager.action." + "CANCEL";

	/**
	 * Every broadcast adds CATEGORY_DEFAULT; receivers tell them apart by these action strings.
	 */
	public static final String  BROADCAST_PLAYLIST_LOADED
			= "com.zallevik.freeapps.bestandroidquranforfree.Audio50555."
			+ "PlaylistManager.broadcast." + "PLAYLIST_LOADED";

	public static final String	BROADCAST_PLAYLIST_NOT_LOADED
			= "com.zallevik.freeapps.bestandroidquranforfree.Audio50555."
			+ "PlaylistManager.broadcast." + "PLAYLIST_NOT_LOADED";

    public static final String  BROADCAST_PLAYLIST_SAVED
			= "com.zallevik.freeapps.bestandroidquranforfree.Audio50555."
			+ "PlaylistManager.broadcast." + "PLAYLIST_SAVED";

    public static final String  BROADCAST_PLAYLIST_EXPANDED
			= "com.zallevik.freeapps.bestandroidquranforfree.Audio50555."
			+ "PlaylistManager.broadcast." + "PLAYLIST_EXPANDED";

	public static final String  BROADCAST_ERROR
			= "com.zallevik.freeapps.bestandroidquranforfree.Audio50555."
			+ "PlaylistManager.broadcast." + "ERROR";

	/**
	 * Name of the preferences file that holds this class's persisted status, separate from the
	 * other manager's file.
	 */
	public static final String	PREF_NAME
			= "com.zallevik.freeapps.bestandroidquranforfree.Audio50555."
			+ "PlaylistManager";

    public static final String	PREF_STATUS
			= "STATUS";

	/**
	 * Extra keys lack the numbered segment, so senders use the same extra names for either
	 * manager.
	 */
	public static final String  EXTRA_FILENAME
			= "com.zallevik.freeapps.bestandroidquranforfree."
			+ "PlaylistManager.extra." + "FILENAME";

	public static final String  EXTRA_PLAYLIST_ID
			= "com.zallevik.freeapps.bestandroidquranforfree."
			+ "PlaylistManager.extra." + "PLAYLIST_ID";

	public static final String	EXTRA_MAX_AGE_MILLISECS
			= "com.zallevik.freeapps.bestandroidquranforfree."
			+ "PlaylistManager.extra." + "MAX_AGE_MILLISECS";

	public static final String	EXTRA_STATUS
			= "com.zallevik.freeapps.bestandroidquranforfree."
			+ "PlaylistManager.extra." + "STATUS";

	public static final String	EXTRA_FILES_RES_ID
			= "com.zallevik.freeapps.bestandroidquranforfree."
			+ "PlaylistManager.extra." + "FILES_RES_ID";

	public static final String	EXTRA_TITLES_RES_ID
			= "com.zallevik.freeapps.bestandroidquranforfree."
			+ "PlaylistManager.extra." + "TITLES_RES_ID";

	public static final String	EXTRA_DESCRIPTIONS_RES_ID
			= "com.zallevik.freeapps.bestandroidquranforfree."
			+ "PlaylistManager.extra." + "DESCRIPTIONS_RES_ID";

	public static final String	EXTRA_TRACK_TYPES_RES_ID
			= "com.zallevik.freeapps.bestandroidquranforfree."
			+ "PlaylistManager.extra." + "TRACK_TYPES_RES_ID";

	public static final String	EXTRA_SAVE_AFTER_EXPANDING
			= "com.zallevik.freeapps.bestandroidquranforfree."
			+ "PlaylistManager.extra." + "SAVE_AFTER_EXPANDING";

	/**
	 * 86,400,000 ms, from 1000 × 60 × 60 × 24; used when a load intent has no max-age extra.
	 */
	private static final long   DEFAULT_MAX_AGE_MILLISECS	= 1000L * 60L * 60L * 24L;	// 24 hours

	/**
	 * Static, so the playlist survives each service instance; only successful loads and
	 * expansions, or setCurrentPlaylist, replace it.
	 */
	private static Playlist					currentPlaylist;
	/**
	 * Assigned on the worker thread and read by onStartCommand and onDestroy on the main thread;
	 * volatile makes the current task visible to a cancel.
	 */
	private volatile PlaylistFileStore		store;
	private volatile PlaylistExpander		expander;

	/**
	 * Only onStartCommand sets it, and nothing here clears it, so it stays true for the rest of
	 * this instance.
	 */
	private volatile boolean				cancelled;
	/**
	 * The value copied into every status and error broadcast; setStatus also persists it.
	 */
	private volatile PlaylistStatus			status		= PlaylistStatus.UNKNOWN;

    public Audio50555_PlaylistManager()
	{
		// Used as the worker thread name.
		super( "Audio50555_PlaylistManager" );
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	protected void onHandleIntent( Intent intent )
	{
		if ( intent != null )
		{
			String action = intent.getAction();
			if ( ACTION_LOAD_PLAYLIST.equals( action ) )
			{
				// Set before the extras are read, so other components polling getStatus see
				// LOADING throughout.
				this.setStatus( PlaylistStatus.LOADING );

				String filename = intent.getStringExtra( EXTRA_FILENAME );
				// A max age of 0 or less accepts a file of any age.
				long   maxAge   = intent.getLongExtra( EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS );

				if ( ( filename != null ) && ( ! "".equals( filename ) ) )
				{
					// Null covers stale, missing, unreadable, cancelled or failed files. The
					// status names the reason, except a cancel, which leaves it at LOADING.
					Playlist  playlist  = this.loadPlaylist( filename, maxAge );

					// Checked after loadPlaylist returns, so a cancel that arrives after the read
					// still reports CANCELLED_LOADING instead of a result.
					if ( ( ! this.cancelled ) &&
					     ( ( this.store    == null ) || ( ! this.store   .isCancelled() ) ) &&
					     ( ( this.expander == null ) || ( ! this.expander.isCancelled() ) ) )
					{
						if ( playlist != null )
						{
							if ( playlist != null )
							{
								Intent playlistLoadedIntent = new Intent();
								playlistLoadedIntent.setAction  ( BROADCAST_PLAYLIST_LOADED                   );
								playlistLoadedIntent.addCategory( Intent.CATEGORY_DEFAULT                      );
								// Replaced before sending, so a receiver calling
								// getCurrentPlaylist gets this playlist.
								currentPlaylist   = playlist;
								playlistLoadedIntent.putExtra   ( EXTRA_FILENAME         , filename          );
								this                .sendBroadcast( playlistLoadedIntent                     );
							}
						}
						else
						{
							Intent playlistNotLoadedIntent   = new Intent();
							playlistNotLoadedIntent  .setAction  ( BROADCAST_PLAYLIST_NOT_LOADED          );
							playlistNotLoadedIntent  .addCategory( Intent.CATEGORY_DEFAULT                 );

							// The status here is the one loadPlaylist left, such as STALE,
							// NOT_FOUND or ERROR_LOADING.
							playlistNotLoadedIntent  .putExtra   ( EXTRA_STATUS          , this.status.name() );
							playlistNotLoadedIntent  .putExtra   ( EXTRA_FILENAME        , filename           );
							this                     .sendBroadcast( playlistNotLoadedIntent               );
						}
					}
					else
					{
						// Set before broadcastError, which copies the current status into the
						// intent.
						this.setStatus( PlaylistStatus.CANCELLED_LOADING );
						this.broadcastError( filename, null );
					}
				}
				else
				{
					// Reached for a null or empty filename; no store is created.
					this.setStatus( PlaylistStatus.ERROR_LOADING );
					this.broadcastError( filename, null );
				}
			}
			else if ( ACTION_EXPAND_PLAYLIST.equals( action ) )
			{
                this.setStatus( PlaylistStatus.EXPANDING );

				// A local copy is used; the static field changes only after a build that is not
				// cancelled and not null.
				Playlist playlist = currentPlaylist;
				if ( playlist != null )
				{
					String playlistId = playlist.getId();

					// Resource id extras default to 0 when absent.
					int filesResId		       = intent.getIntExtra   ( EXTRA_FILES_RES_ID		   , 0     );
					int titlesResId		       = intent.getIntExtra   ( EXTRA_TITLES_RES_ID		   , 0     );
					int descriptionsResId      = intent.getIntExtra   ( EXTRA_DESCRIPTIONS_RES_ID	   , 0     );
					int trackTypesResId        = intent.getIntExtra   ( EXTRA_TRACK_TYPES_RES_ID	   , 0     );
					String filename           = intent.getStringExtra( EXTRA_FILENAME		           );
					// A null filename is not equal to "", so it passes this test; savePlaylist
					// then rejects it with ERROR_SAVING.
					boolean saveAfterExpanding = ( ( ! "".equals( filename ) ) &&
											       intent.getBooleanExtra( EXTRA_SAVE_AFTER_EXPANDING, false ) );

					if (this.cancelled) {
						// Reported once below, as a cancelled expander is.
						playlist = null;
					} else if ((playlist != null)) {
						Resources resources = this.getResources();

						if (resources != null) {
							// Kept in the field so onStartCommand can cancel this expander while
							// it builds.
							this.expander = new PlaylistExpander(playlist.getId(), playlist.getName());

							if (this.expander != null) {
								// The four arrays go to setTracks in this order.
								String[] playlistTrackFiles        = resources.getStringArray(filesResId);
								String[] playlistTrackTitles       = resources.getStringArray(titlesResId);
								String[] playlistTrackDescriptions = resources.getStringArray(descriptionsResId);
								String[] playlistTrackTypes        = resources.getStringArray(trackTypesResId);

								// Copies description, author, created and category from the loaded
								// playlist; a null build result ends in ERROR_EXPANDING below
								// unless the expander reports it was cancelled.
								playlist =
										this.expander
												.setDescription(playlist.getDescription())
												.setAuthor(playlist.getAuthor())
												.setCreated(playlist.getCreated())
												.setCategory(playlist.getCategory())
												.setTracks(playlistTrackFiles, playlistTrackTitles,
														playlistTrackDescriptions, playlistTrackTypes)
												.build();
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					} else {
						playlist = null;
					}

					// Because && binds tighter than ||, this is cancelled || (expander != null &&
					// expander.isCancelled()).
					if ( cancelled || ( this.expander != null ) && this.expander.isCancelled() )
	                {
	                    this.setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						this.broadcastError( null, playlistId );
	                }
	                else if ( playlist != null )
	                {
	                    this.setStatus( PlaylistStatus.EXPANDED );

	                    if ( playlist != null )
	                    {
	                        Intent playlistExpandedIntent = new Intent();
	                        playlistExpandedIntent.setAction  ( BROADCAST_PLAYLIST_EXPANDED               );
	                        playlistExpandedIntent.addCategory( Intent.CATEGORY_DEFAULT                    );
	                        // Updated before the broadcast, so receivers read the expanded
	                        // playlist.
	                        currentPlaylist   = playlist;
	                        playlistExpandedIntent.putExtra   ( EXTRA_PLAYLIST_ID, playlist.getId()        );
	                        this                  .sendBroadcast( playlistExpandedIntent                    );
	                    }

	                    // Runs after the EXPANDED broadcast, so listeners see that before SAVING
	                    // and SAVED or ERROR_SAVING.
	                    if ( saveAfterExpanding )
	                    {
	                        this.savePlaylist( playlist, filename );
	                    }
	                }
	                else
	                {
	                    this.setStatus( PlaylistStatus.ERROR_EXPANDING );
						this.broadcastError( null, playlistId );
	                }
				}
				else
				{
					// Expanding needs a prior load or setCurrentPlaylist; this error carries no
					// filename or playlist id.
					this.setStatus( PlaylistStatus.ERROR_EXPANDING );
					this.broadcastError( null, null );
				}
			}
            else if ( ACTION_SAVE_PLAYLIST.equals( action ) )
			{
                // savePlaylist sets SAVING again, or moves straight to ERROR_SAVING when there is
                // no current playlist or no filename.
                this.setStatus( PlaylistStatus.SAVING );

				this.savePlaylist(
						currentPlaylist,
						intent.getStringExtra( EXTRA_FILENAME )
				);
			}
			else if ( ACTION_CANCEL.equals( action ) )
			{
				//	Cancellation is handled in onStartCommand().
			}
		}
	}

	/**
	 * Called on the main thread as each start arrives, before super queues the intent, so a cancel
	 * reaches the running task at once; the queued copy later does nothing in onHandleIntent.
	 */
	@Override
	public int onStartCommand( Intent intent, int flags, int startId )
	{
		if ( intent != null )
		{
			String action = intent.getAction();
			if ( ACTION_CANCEL.equals( action ) )
			{
				this.cancelled = true;
				if ( this.store != null )
				{
					// loadPlaylist reads this state through isCancelled once load returns.
					this.store.state = TaskState.CANCELLED;
				}

				if ( this.expander != null )
				{
					this.expander.cancel();
				}

				// Requests the stop; onDestroy then cancels a store or expander that is still
				// pending or running.
				this.stopSelf();
			}
		}
		return super.onStartCommand( intent, flags, startId );
	}

	@Override
	public void onDestroy()
	{
		// While the status is SAVING the store is left alone, so destruction does not flag a write
		// in progress.
		if ( ( this.status   != PlaylistStatus.SAVING ) &&
			 ( this.store    != null                  ) &&
		     ( this.store   .isPending() || this.store   .isRunning() ) )
		{
			this.store.state = TaskState.CANCELLED;
		}

		if ( ( this.expander != null               ) &&
		     ( this.expander.isPending() || this.expander.isRunning() ) )
		{
			this.expander.cancel();
		}

		super.onDestroy();
	}

	/**
	 * Gives back the playlist only when the store neither cancelled nor failed and the age fits
	 * maxAge; otherwise null, with the status giving the reason unless the load was cancelled.
	 */
	private Playlist loadPlaylist( String filename, long maxAge )
	{
		Playlist playlist = null;

		// Set in the field before reading, so a cancel can mark this store while load runs.
		this.store = new PlaylistFileStore();
		if ( this.store != null )
		{
			try
			{
				// Captured before load, so reading time does not inflate the age.
				long now = System.currentTimeMillis();

				this    .store .load   ( this, filename );
				if ( ( ! this.store.isCancelled()  ) && ( ! this.store.isFailed() ) )
				{
					long age = now - this.store.timestamp;
					// With maxAge 86,400,000: saved 5 h ago gives 18,000,000 and FRESH; 25 h ago
					// gives 90,000,000 and STALE; a timestamp ahead of now makes age negative and
					// STALE.
					if ( ( maxAge <= 0 ) || ( ( age >= 0 ) && ( age <= maxAge ) ) )
					{
						playlist = this.store.getPlaylist( this );
						this.setStatus( PlaylistStatus.FRESH );
					}
					else
					{
						this.setStatus( PlaylistStatus.STALE );
					}
				}
				else if ( this.store.isFailed() )
				{
					this.setStatus( PlaylistStatus.ERROR_LOADING );
				}
			}
			catch ( FileNotFoundException fileNotFoundEx )
			{
				this.setStatus( PlaylistStatus.NOT_FOUND );
			}
			catch ( IOException ioEx )
			{
				ioEx.printStackTrace();
				this.setStatus( PlaylistStatus.ERROR_LOADING );
			}
		}

		return playlist;
	}

	/**
	 * Lets other components read the shared playlist, or seed it so expand and save have something
	 * to work on.
	 */
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	static void setCurrentPlaylist( Playlist playlist )
	{
		currentPlaylist = playlist;
	}

	/**
	 * A non-null playlist and a non-empty filename are required. Success broadcasts SAVED and
	 * returns early; rejected input or an IOException falls through to ERROR_SAVING and an error
	 * broadcast carrying the filename.
	 */
	private void savePlaylist( Playlist playlist, String filename )
	{
		if ( ( playlist != null ) && ( filename != null ) && ( ! "".equals( filename ) ) )
		{
			this.setStatus( PlaylistStatus.SAVING );
			this.store = new PlaylistFileStore( playlist );
			if ( this.store != null )
			{
            	try
            	{
					this.store.save( this, filename );
					this.setStatus( PlaylistStatus.SAVED );

					Intent playlistSavedIntent = new Intent();
					playlistSavedIntent.setAction  ( BROADCAST_PLAYLIST_SAVED                     );
					playlistSavedIntent.addCategory( Intent.CATEGORY_DEFAULT                      );
					playlistSavedIntent.putExtra   ( EXTRA_FILENAME         , filename            );
					this               .sendBroadcast( playlistSavedIntent                        );

					// Skips the error path below.
					return;
            	}
            	catch ( IOException ioEx )
            	{
                	ioEx.printStackTrace();
            	}
			}
		}

        this.setStatus( PlaylistStatus.ERROR_SAVING );
		this.broadcastError( filename, null );
	}

	/**
	 * The field is updated first; commit writes synchronously, so the persisted value is readable
	 * by getStatus once this returns.
	 */
	private void setStatus( PlaylistStatus newStatus )
	{
		this.status = newStatus;
		SharedPreferences prefs = this.getSharedPreferences( PREF_NAME, Context.MODE_PRIVATE );
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if ( editor != null )
			{
				editor.putString( PREF_STATUS, newStatus.name() );
				editor.commit();
			}
		}
	}

	/**
	 * The intent copies the current status, so callers set the status first; null arguments are
	 * omitted from the intent.
	 */
	private void broadcastError( String filename, String playlistId )
	{
		Intent errorIntent = new Intent();
		errorIntent.setAction  ( BROADCAST_ERROR                             );
		errorIntent.addCategory( Intent.CATEGORY_DEFAULT                     );
		errorIntent.putExtra   ( EXTRA_STATUS        , this.status.name()     );

		if ( filename != null )
		{
			errorIntent.putExtra( EXTRA_FILENAME        , filename        );
		}

		if ( playlistId != null )
		{
			errorIntent.putExtra( EXTRA_PLAYLIST_ID     , playlistId     );
		}

		this.       sendBroadcast( errorIntent                               );
	}

	/**
	 * UNKNOWN when the key was never written; valueOf throws IllegalArgumentException for a stored
	 * string that names no PlaylistStatus constant.
	 */
	static PlaylistStatus getStatus( ContextWrapper context )
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences( PREF_NAME, Context.MODE_PRIVATE );
		return ( ( prefs != null ) && prefs.contains( PREF_STATUS ) )
				? PlaylistStatus.valueOf( prefs.getString( PREF_STATUS, PlaylistStatus.UNKNOWN.name() ) )
				: status;
	}

	static boolean isExpanding( ContextWrapper context )
	{
		return getStatus( context ) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Based on the persisted status, so it stays true if the last status written was LOADING or
	 * EXPANDING, even after the service has stopped.
	 */
	static boolean isLoadingOrExpanding( ContextWrapper context )
	{
		PlaylistStatus status = Audio50555_PlaylistManager.getStatus( context );
		return ( status == PlaylistStatus.LOADING ) || ( status == PlaylistStatus.EXPANDING );
	}

	static boolean isSavingOrExpanding( ContextWrapper context )
	{
		PlaylistStatus status = Audio50555_PlaylistManager.getStatus( context );
		return ( status == PlaylistStatus.SAVING ) || ( status == PlaylistStatus.EXPANDING );
	}
}
