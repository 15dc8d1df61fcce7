/*
 * Shows a playlist of tracks defined by resource arrays and drives a bound audio service with
 * start-service intents (play, pause, stop, previous, next), while three receivers carry the
 * service's and playlist manager's broadcasts back into the views. The playlist is either built in
 * onCreate from the resource arrays or, when expandable, loaded or expanded asynchronously by the
 * playlist manager, which returns it through its static current playlist and a broadcast. Shuffle
 * and repeat modes live in shared preferences and are pushed to the local playlist, the service's
 * playlist and the indicators. Rows offer a context menu for track info, sounds, sharing and
 * downloads. onStart binds and registers receivers, and onStop saves, unbinds and unregisters
 * them.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * This activity plays audio files from a playlist.
 */
public class Audio50554 extends SherlockListActivity 
  implements View.OnClickListener {
  /**
   * Dialog ids for showDialog, switched on in onCreateDialog and onPrepareDialog alongside
   * UiHelper.ABOUT_DIALOG, so all three must differ.
   */
  static final int TRACK_INFO_DIALOG = 2;
  static final int TRACK_INFO_LOADING_DIALOG = 3;
  private static final String ANALYTICS_CATEGORY = "Audio";
  private static final String ANALYTICS_NAME = "Audio50554";
  /**
   * Id set on each playlist built here, both the full list in onCreate and the model handed to the
   * playlist manager in expandPlaylist.
   */
  private static final String PLAYLIST_ID = "Audio50554/playlist_406919_359128_50554";
  /**
   * File name passed to the playlist manager for load, save and expand, so all three work on the
   * same stored playlist.
   */
  private static final String SAVED_PLAYLIST_FILENAME = "Audio50554_playlist.json";
  static boolean debugMode = true;
  private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
  /**
   * -1 means not yet resolved; onCreate fills it from UiHelper only in that case.
   */
  int themeId = -1;
  private ImageView backgroundView;
  private View trackInfoView;
  /**
   * Item whose info the loading dialog must fetch. It is saved as a parcelable so a lookup in
   * progress restarts after recreation, and cleared on destroy or when an asset can't be opened.
   */
  AudioItem pendingTrackInfoItem;
  TrackInfoTask trackInfoTask;
  /** Track info dialog fields */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Saved and restored across recreation; onPrepareDialog fills the info view only while it is
   * true.
   */
  boolean showingTrackInfo;
  /**
   * Captured from the dialog's scroll view in onSaveInstanceState and read back from the bundle in
   * onCreate.
   */
  int trackInfoScrollY;
  private CacheRefreshTask cacheTask;
  /**
   * True when the playlist comes from the playlist manager instead of being built directly; it
   * decides whether onStop saves and onRestart reloads.
   */
  private boolean playlistExpandable;
  /**
   * Null until the service connection sets it and again after onDestroy; most commands do nothing
   * while it is null.
   */
  AudioService audioService;
  private Audio50554$AudioServiceReceiver audioServiceReceiver;
  /**
   * When null, download and delete requests go to the cache service as start-service intents
   * instead of direct calls.
   */
  AudioCacheService audioCacheService;  
  private Audio50554$PlaylistManagerReceiver playlistManagerReceiver;
  private Audio50554$SetRingtoneReceiver ringtoneReceiver;

  private ImageButton playButton;
  private ImageButton pauseButton;
  /**
   * Created once by showToast and reused, so a new message replaces the visible one instead of
   * queueing behind it.
   */
  private Toast toast = null;
  /** True while the audio player service is bound */
  boolean serviceBound = false;
  /**
   * Set when bindService is called so onStart doesn't bind again before the connection reports;
   * onStop clears it together with serviceBound.
   */
  private boolean bindRequested = false;
  /** True if retaining the configuration for orientation change. */
  private boolean retainingConfiguration;
  /**
   * Read in onRestoreInstanceState and applied once in onResume, then set back to null.
   */
  private Parcelable listState;
  /**
   * May be null until built in onCreate or delivered by a playlist manager broadcast.
   */
  Playlist playlist;
  /** The text to display as the track title. */
  String statusText;
  private TextView trackTitleView;
  boolean cacheServiceBound;
  /** Show the ringtone command in the list context menu */
  private boolean ringtoneEnabled = true;
  /** Show the notification command in the list context menu **/
  private boolean notificationEnabled = true;
  /** Show the alarm command in the list context menu */
  private boolean alarmEnabled = true;
  /** Show the Share command in the list context menu */
  private boolean shareEnabled = true;
  /** Show the Share command in the options menu */
  private boolean shareMenuEnabled = true;
  /**
   * onCreate sets it false; when it is true, the next updateListView may start track 0 and then
   * clears it.
   */
  boolean pendingAutoPlay;
  boolean blinkVisible = false;
  /**
   * Error tasks are posted here so they run after the current dialog preparation returns.
   */
  private final Handler uiHandler = new Handler();
  /** Indicates if the progress bar for loading the action button is pending. */
  private boolean progressPending;
  /** Menu item for progressbar when loading playlist */
  private MenuItem refreshMenuItem;
  /** The currently displayed ListView list has an offset */
  private int listOffset;
  /** Flag to enable refresh action for playlist loading */
  private boolean needRefreshAction;
  /** The player type preferred by the user */
  private PlayerType playerType = PlayerType.STREAM;
  /** Status text views */
  private TextView timeTotalView;
  TextView timeCurrentView;
  /** Seek bar view */
  SeekBar seekBar;
  /**
   * Stays -1 until onCreate reads the default display's rotation.
   */
  private int displayRotation = -1;
  /** Service connection for the player */
  private ServiceConnection playerConnection = new AudioServiceConnection22(this);
  /** Service connection for the cache service */
  private ServiceConnection cacheConnection = new CacheServiceConnection22(this);
  /**
   * Receivers start it when the player pauses and stop it, making the time view visible again, on
   * Preparing, Stopped and Playing.
   */
  LoadingIndicator timeBlinker = new LoadingIndicator(new PlayPauseBlinkTask2(this));
  /** Updates the playback position. */
  Runnable positionUpdater = new ProgressUpdateTask2(this);

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    // The tracker is told before the superclass handles back, which may finish the activity.
    LifecycleTracker.onBackPressed(this);
    super.onBackPressed();
  }

  @Override
  public void onClick(final View v) {
    if (v == null) return;

    final int id = v.getId();
    // The service is first handed this activity's playlist, so the intent's TRACK_INDEX refers to
    // this list; without a playlist, index 0 is sent.
    if (id == R.id.play) {
      if (audioService != null) {
        audioService.setPlaylist(this.playlist);
        audioService.applyPlaylist();
        final Intent intent =
          new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        int trackIndex = 0;
        if (playlist != null) {
          trackIndex = playlist.getCurrentIndex();
        }
        intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.PLAYER_TYPE", 0);
        startService(intent);
        Analytics.sendEvent(Audio50554.ANALYTICS_CATEGORY, "Play", Audio50554.ANALYTICS_NAME);
      }
    } else if (id == R.id.pause) {
      if (audioService != null) {
        final Intent intent =
          new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
        startService(intent);
      }
    } else if (id == R.id.stop) {
      if (audioService != null) {
        final Intent intent =
          new Intent(audioService.getStopAction(), null, this, audioService.getClass());
        startService(intent);
      }
    } else if (id == R.id.prev) {
      // When the service holds this playlist, previous goes to the service; otherwise only the
      // local cursor moves and the list redraws, with no playback.
      if (isPlayingPlaylist()) {
        final Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
        startService(intent);
      } else {
        if (playlist != null) {
          playlist.moveToPrevious();
          final BaseAdapter listAdapter = (BaseAdapter) this.getListAdapter();
          if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      }
    } else if (id == R.id.next) {
      if (this.isPlayingPlaylist()) {
        final Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
        startService(intent);
      } else {
        if (playlist != null) {
          playlist.moveToNext(AdvanceReason.MANUAL);
          final BaseAdapter listAdapter = (BaseAdapter) this.getListAdapter();
          if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      }        
    } else if (id == R.id.indicator_shuffle_box) {
      // Any mode other than SEQUENTIAL counts as on, so a tap then sets SEQUENTIAL.
      if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
        this.setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
      } else {
        this.setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
      }
    } else if (id == R.id.indicator_repeat_box) {
      // Each tap cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, saving the mode and
      // showing its toast.
      final RepeatMode repeatMode = this.getRepeatMode();
      switch (repeatMode) {
        case OFF:
          this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
          break;
        case ONE_TRACK:
          this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
          break;
        case ALL_TRACKS:
          this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
          break;
        default:
          break;
      }
    }
  }

  @Override
  public boolean onContextItemSelected(final android.view.MenuItem item) {
    boolean handled = false;
    // The item id is the row position given in onCreateContextMenu and the group id picks the
    // command; an id of -1 goes straight to the superclass.
    final int trackIndex = item.getItemId();
    if (trackIndex != -1) {
      handled = true;
      // Using the top index as an offset and the row as an index because
      // getSelectedPosition (from the click event) always returns 0
      final int id = this.listOffset + trackIndex;
      switch (item.getGroupId()) {
        case 1: // ringtone
          // The enabled flag is checked again here, so a disabled command does nothing even if its
          // menu item was shown.
          if (ringtoneEnabled) {
            this.setAsSound(id, RingtoneManager.TYPE_RINGTONE);
          }
          break;
        case 2: // notification sound
          if (notificationEnabled) {
            this.setAsSound(id, RingtoneManager.TYPE_NOTIFICATION);
          }
          break;
        case 3: // alarm sound
          if (alarmEnabled) {
            this.setAsSound(id, RingtoneManager.TYPE_ALARM);
          }
          break;
        case 4: // share
          if (shareEnabled) {
            Intent intent = null;
            if (playlist != null) {
              final AudioItem audioItem = playlist.getItem(id);
              if (audioItem != null) {
                // buildTrackLabel returns "" for an item with neither title nor location, and the
                // app title is shared then.
                final String trackLabel = buildTrackLabel(audioItem);
                String message = "";
                if (trackLabel.length() == 0) {
                  message = this.getString(R.string.listening_to, UiHelper.getAppTitle(
                      this, this.themeId));
                } else {
                  message = trackLabel;
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, message);
              } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                    Toast.LENGTH_LONG).show();
              }
            } else {
              Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            if (intent != null) {
              this.startActivity(intent);
            }
          }
          break;
        case 6: // track info
          if (playlist != null) {
            final AudioItem audioItem = playlist.getItem(id);
            if (audioItem != null) {
              // The item is stored first, because onPrepareDialog for the loading dialog reads it
              // to start the lookup.
              pendingTrackInfoItem = audioItem;
              showDialog(TRACK_INFO_LOADING_DIALOG);
            }
          }
          break;
        case 11: // download and play
          if (playlist != null) {
            final AudioItem audioItem = playlist.getItem(id);
            // Only cacheable, non-live items are downloaded. With the cache service bound the call
            // is direct; otherwise a DOWNLOAD intent with the item's location and AUTOPLAY true
            // starts the service.
            if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
              if (audioCacheService != null) {
                audioCacheService.downloadItem(audioItem.getUri(), false, true);
              } else {
                final Intent intent =
                  new Intent(
                      "com.zallevik.freeapps.bestandroidquranforfree.AudioCache.action.DOWNLOAD",
                      null, this.getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.FROM_URI",
                    audioItem.getUri());
                intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.AUTOPLAY", true);
                startService(intent);
              }
              Analytics.sendEvent(Audio50554.ANALYTICS_CATEGORY, "Play",
                  Audio50554.ANALYTICS_NAME);
            }
          }
          break;
        case 12: // download
          if (playlist != null) {
            final AudioItem audioItem = playlist.getItem(id);
            // Same rules as download and play, with autoplay false in both paths.
            if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
              if (audioCacheService != null) {
                audioCacheService.downloadItem(audioItem.getUri(), false, false);
              } else {
                final Intent intent =
                  new Intent(
                      "com.zallevik.freeapps.bestandroidquranforfree.AudioCache.action.DOWNLOAD",
                      null, this.getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.FROM_URI",
                    audioItem.getUri());
                intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.AUTOPLAY", false);
                startService(intent);
              }
            }
          }
          break;
        case 13: // cancel download
          // Cancelling needs the bound cache service; without it nothing happens.
          if (playlist != null && audioCacheService != null) {
            final AudioItem audioItem = playlist.getItem(id);
            if (audioItem != null) {
              audioCacheService.cancelDownload(audioItem.getUri());
            }
          }
          break;
        case 14:
          // Groups 14 and 15 both select and play the row's track.
          this.playTrack(id);
          Analytics.sendEvent(Audio50554.ANALYTICS_CATEGORY, "Play", Audio50554.ANALYTICS_NAME);
          break;
        case 15:
          this.playTrack(id);
          Analytics.sendEvent(Audio50554.ANALYTICS_CATEGORY, "Play", Audio50554.ANALYTICS_NAME);
          break;
        case 16: // pause
          // Acts only when the service holds this playlist and the row is its current track;
          // applyPlaylist and setAutoPlay(false) run before the pause intent.
          if (audioService != null && playlist != null
              && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
            audioService.applyPlaylist();
            audioService.setAutoPlay(false);
            final Intent intent =
              new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
            startService(intent);
          }
          break;
        case 17: // stop
          // Same conditions as pause, sending the stop action instead.
          if (audioService != null && playlist != null
              && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
            audioService.applyPlaylist();
            audioService.setAutoPlay(false);
            final Intent intent =
              new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            startService(intent);
          }
          break;
        case 18: // reset position
          if (audioService != null && playlist != null) {
            boolean positionReset = false;
            // For the current track of the list being played, the player seeks to 0 and the cached
            // progress is zeroed; for any other row only the cached progress is zeroed, which
            // needs the cache service.
            if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
              audioService.applyPlaylist();
              audioService.setAutoPlay(false);
              audioService.seekTo(0);
              if (audioCacheService != null) {
                audioCacheService.setProgress(playlist.getItemKey(id), 0);
              }
              positionReset = true;
            } else {
              if (audioCacheService != null) {
                audioCacheService.setProgress(playlist.getItemKey(id), 0);
                positionReset = true;
              }
            }
            // The list redraws only when something was actually reset.
            if (positionReset) {
              final BaseAdapter listAdapter = (BaseAdapter) this.getListAdapter();
              if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
              }
            }
          }
          break;
        case 19: // delete
          if (playlist != null) {
            final AudioItem audioItem = playlist.getItem(id);
            if (audioItem != null) {
              // Deletes directly through the bound cache service, otherwise with a DELETE intent
              // carrying the item's location.
              if (audioCacheService != null) {
                audioCacheService.deleteItem(audioItem.getUri());
              } else {
                final Intent intent =
                  new Intent(
                      "com.zallevik.freeapps.bestandroidquranforfree.AudioCache.action.DELETE",
                      null, this.getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.FROM_URI",
                    audioItem.getUri());
                startService(intent);
              }
            }
          }
          break;
        default:
          handled = super.onContextItemSelected(item);
          break;
      }
    } else {
      handled = super.onContextItemSelected(item);
    }
    return handled;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.audio_list); 
    final ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
    if (musicControls != null) {
      // NO_ID leaves the inflated root with its own id instead of one taken from the stub.
      musicControls.setLayoutResource(R.layout.music_controls);
      musicControls.setInflatedId(ViewStub.NO_ID);
      final View view = musicControls.inflate();
      if (view == null) {
        musicControls.setVisibility(View.GONE);
      } else {
        final TextView titleView = (TextView)view.findViewById(R.id.track_title);
        if (titleView != null) {
          try {
            // parseColor throws IllegalArgumentException on a bad string, and the default color is
            // kept then.
            titleView.setTextColor(Color.parseColor("#bebebe"));
          } catch (final IllegalArgumentException e) {
            // Keep the default text color
          }
        }
      }
    }

    // The fields may already be set; updatePlayPauseButtons looks them up lazily in the same way.
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      playButton.setOnClickListener(this);
    }

    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      pauseButton.setOnClickListener(this);
    }
    final ImageButton previousButton = (ImageButton) findViewById(R.id.prev);
    if (previousButton != null) {
      previousButton.setOnClickListener(this);
    }
    final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
    if (nextButton != null) {
      nextButton.setOnClickListener(this);
    }
    final View shuffleBox = this.findViewById(R.id.indicator_shuffle_box);
    if (shuffleBox != null) {
      shuffleBox.setOnClickListener(this);
    }
    final View repeatBox = this.findViewById(R.id.indicator_repeat_box);
    if (repeatBox != null) {
      repeatBox.setOnClickListener(this);
    }

    Analytics.startSession(this);

    // Resolved once, then used for the action bar theme, share text and onStart's refresh.
    if (this.themeId == -1) {
      this.themeId = UiHelper.getThemeResId(this);
    }

    // Theme management
    final ActionBar actionBar = this.getSupportActionBar();
    if (actionBar != null) {
      UiHelper.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "classic"));
      UiHelper.applyActionBarTheme(actionBar, this.themeId);
    }
    final ListView listView = this.getListView();
    // Long-pressing a row then calls onCreateContextMenu.
    this.registerForContextMenu(listView);

    final View primary = (View) findViewById(R.id.background_frosting);
    if (primary != null) {
      primary.setBackgroundColor(0x7f333333);
    }
    boolean showTrackInfo = false;
    if (savedInstanceState != null) {
      // Restores dialog and lookup state; an item still waiting for a lookup also counts as
      // showing track info, which makes the load below use max age 0 instead of 24 hours.
      showTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
      if (pendingTrackInfoItem != null) showTrackInfo = true;
      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      statusText = savedInstanceState.getString("StatusText");
      // Puts the saved title text back on screen.
      if (statusText != null) this.setTrackTitle(statusText);
      progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    this.pendingAutoPlay = false;

    // With the playlist manager idle, an expandable playlist is loaded from storage; any other is
    // built here from the four resource arrays and shown at once. While the manager is busy, its
    // broadcast delivers the playlist instead.
    if (!Audio50554_PlaylistManager.isLoadingOrExpanding(this)) {
      this.playlistExpandable = Playlist.isExpandable(this,
        R.array.Audio50554_track_types,
        R.array.Audio50554_track_files);
      if (this.playlistExpandable) {
        needRefreshAction = true;
        // Load the playlist
        // Refresh every 24 hours
        long maxAge = 24*60*60*1000;
        if (showingTrackInfo || showTrackInfo) {
          maxAge = 0;
        }
        loadPlaylist(maxAge);
      } else {
        // Create the complete playlist
        this.playlist = new PlaylistBuilder(this)
          .setId(Audio50554.PLAYLIST_ID)
          .setTracks(this,
            R.array.Audio50554_track_files,
            R.array.Audio50554_track_titles,
            R.array.Audio50554_track_descriptions,
            R.array.Audio50554_track_types)
          .setLoadMode(PlaylistLoadMode.AUTOMATIC)
          .setPlaylistMode(this.getPlaylistMode())
          .setRepeatMode(this.getRepeatMode())
          .setActivityClassName(this.getClass().getName())
          .build();
        updateListView(listView);
      }
    } else {
      // The playlist instance will be restored by the playlist manager service
      if (savedInstanceState == null) {
        // Only on a fresh start; after recreation both flags came from the bundle above.
        this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this,       
          R.array.Audio50554_track_types,
          R.array.Audio50554_track_files);
      }
      // If the playlist is being expanded kick off the progress indicator
      if (Audio50554_PlaylistManager.isExpanding(this)) {
        this.showProgressAction();
      }
    }

    // Lets the volume keys adjust the music stream while this activity is shown.
    this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    LifecycleTracker.onCreate(this);
    AppInitializer.initialize(this);
    // Get display rotation
    final WindowManager windowManager = (WindowManager)this.getSystemService(WINDOW_SERVICE);
    final Display display = windowManager.getDefaultDisplay();
    if (display != null) this.displayRotation = display.getRotation();
  }

  @Override
  public void onCreateContextMenu(
    final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);

    // Items are added only for a valid index of a loaded playlist. Each item's id is the row
    // position, read back in onContextItemSelected, and its group is the command.
    final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    // Using the top index as an offset and the row as an index because getSelectedPosition
    // from the click event always returns 0
    final int trackIndex = this.listOffset + info.position;
    if (playlist != null) {
      if (playlist.isValidIndex(trackIndex)) {
        final AudioItem audioItem = playlist.getItem(trackIndex);
        // Build the context menu
        if (audioItem != null) {
          // The track info item (group 6) needs a real item; without one only a generic header is
          // shown.
          menu.setHeaderTitle(audioItem.getTitle());
          menu.add(
            6,
            info.position,
            0,
            R.string.audio_context_menu_track_info);
        } else {
          menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        if (ringtoneEnabled) {
          // Only enable setting as a ringtone if phone is available
          if (this.isPhoneAvailable()) {
            menu.add(
              1,
              info.position,
              0,
              R.string.audio_context_menu_ringtone);
          }
        }
        if (notificationEnabled) {
          menu.add(
            2,
            info.position,
            0,
            R.string.audio_context_menu_notification_sound);
        }
        if (alarmEnabled) {
          menu.add(
            3,
            info.position,
            0,
            R.string.audio_context_menu_alarm_sound);
        }
        if (shareEnabled) {
          menu.add(
            4,
            info.position,
            0,
            R.string.audio_context_menu_share);
        }
      }
    }
  }

  @Override
  protected Dialog onCreateDialog(final int id) {
    Dialog dialog = null;
    switch (id) {
    case UiHelper.ABOUT_DIALOG:
      dialog = AboutDialogHelper.createAboutDialog(this);
      break;
    case(TRACK_INFO_DIALOG):
      final LayoutInflater inflater = LayoutInflater.from(this);
      // Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach its fields and
      // scroll view.
      trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
      dialog = new AlertDialog.Builder(this)
        .setTitle(R.string.track_info_dialog_title)
        .setView(trackInfoView)
        .setPositiveButton(android.R.string.ok, new DialogClickListener2(this))
        .setOnCancelListener(new DialogCancelListener2(this))
        .create();
      break;
    case(TRACK_INFO_LOADING_DIALOG):
      final ProgressDialog progressDialog = new ProgressDialog(this);
      dialog = progressDialog;
      progressDialog.setMessage(this.getString(R.string.getting_track_info));
      progressDialog.setIndeterminate(true);
      // Cancelling the loading dialog goes through TrackInfoCancelListener2.
      progressDialog.setOnCancelListener(new TrackInfoCancelListener2(this));
      break;
    default:
      dialog = super.onCreateDialog(id);
      break;
    }
    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    final MenuInflater inflater = this.getSupportMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);

    // Locate MenuItem with ShareActionProvider
    if (this.shareMenuEnabled) {
      // Activate the ShareActionProvider only if enabled
      final MenuItem item = menu.findItem(R.id.share);
      if (item != null) {
        final ShareActionProvider actionProvider =
            (ShareActionProvider) item.getActionProvider();
        actionProvider.setShareHistoryFileName("share_history.xml");
        // The share intent reflects the state when the menu is created; the Share item in
        // onOptionsItemSelected builds a fresh one.
        final Intent sendIntent = buildShareIntent();
        actionProvider.setShareIntent(sendIntent);
      }
    } else {
      menu.removeItem(R.id.share);
    }

    UiHelper.addCommonMenuItems(inflater, menu);

    // The refresh item exists only for expandable playlists; a progress request made before the
    // menu existed is shown now.
    if (needRefreshAction) {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (progressPending) {
        showProgressAction();
      }
    } else {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy() {
    LifecycleTracker.onDestroy(this);
    super.onDestroy();

    // The lookup task is cancelled so it can't report into a destroyed activity.
    if (this.trackInfoTask != null) {
      this.trackInfoTask.cancel(true);
      this.trackInfoTask = null;
    }

    pendingTrackInfoItem = null;
    this.audioService = null;
    // Drawables are released from the background view before the reference is dropped.
    if (this.backgroundView != null) {
      this.backgroundView.setImageDrawable(null);
      this.backgroundView.setBackgroundDrawable(null);
      this.backgroundView = null;
    }
  }

  @Override
  protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
    // Using the top index as an offset and the row as an index because getSelectedPosition
    // from the click event always returns 0
    final int trackIndex = this.listOffset + position;
    // Rows whose index comes out negative are ignored, but the superclass still sees the click.
    if (trackIndex >= 0) {
      this.playTrack(trackIndex);
      Analytics.sendEvent(Audio50554.ANALYTICS_CATEGORY, "Play", Audio50554.ANALYTICS_NAME);
    }
    super.onListItemClick(l, v, position, id);
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    boolean handled = false;
    switch (item.getItemId()) {
      case R.id.stop:
        if (audioService != null) {
          final Intent intent =
            new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(intent);
        }
        handled = true;
        break;
      case R.id.refresh:
        // The scroll position is saved first so updateListView can restore it when the expanded
        // list arrives.
        this.saveListPosition();
        this.expandPlaylist();
          Analytics.sendEvent(Audio50554.ANALYTICS_CATEGORY, "Refresh",
              Audio50554.ANALYTICS_NAME);
        Analytics.sendEventToCustomTracker(
            Audio50554.ANALYTICS_CATEGORY, "Refresh", null);
        handled = true;
        break;
      case R.id.share:
        this.startActivity(buildShareIntent());
        handled = true;
        break;
      // The shuffle items leave handled false, so they also reach the common handler and the
      // superclass.
      case R.id.shuffle_mode_on:
        this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
        break;
      case R.id.shuffle_mode_off:
        this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        break;
      case R.id.repeat_mode_off:
        // Each repeat item counts as handled only when a playlist exists; otherwise it falls
        // through to the common handlers.
        if (playlist != null) {
          this.setRepeatMode(RepeatMode.OFF, null);
          handled = true;
        }
        break;
      case R.id.repeat_mode_single:
        if (playlist != null) {
          this.setRepeatMode(RepeatMode.ONE_TRACK, null);
          handled = true;
        }
        break;
      case R.id.repeat_mode_all:
        if (playlist != null) {
          this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
          handled = true;
        }
        break;
      case R.id.goto_current_track:
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        handled = true;
        break;
      default:
        break;
    }
    // Items not handled here are offered to UiHelper's common items and then to the superclass.
    if (!handled) {
      handled = UiHelper.handleCommonMenuItem(this, item);
    }
    if (!handled) {
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

  @Override
  protected void onPause() {
    LifecycleTracker.beforePause();
    LifecycleTracker.onPause(this);
    super.onPause();
     // Saved on every pause and read back by updateListView.
     this.saveListPosition();
    // onRetainNonConfigurationInstance sets this true during a configuration change.
    retainingConfiguration = false;
  }

  @Override
  protected void onPrepareDialog(final int id, final Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    // Fills the reused dialog view from the trackInfo fields each time it is shown; each section's
    // heading, divider and text are visible only for a non-empty value.
    if (id == TRACK_INFO_DIALOG) {
      if (this.showingTrackInfo && trackInfoView != null) {
        final TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
        if (title != null) {
          // An empty or null title shows the track_has_no_title text instead of hiding the line.
          if (trackInfoTitle !=null && trackInfoTitle.length() > 0) {
            title.setText(trackInfoTitle);
          } else {
            title.setText(this.getString(R.string.track_has_no_title));
          }
        }

        final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        final View artistLine = trackInfoView.findViewById(R.id.artist_line);
        final TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
        if (trackInfoArtist !=null && trackInfoArtist.length() > 0) {
          if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
          if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
          if (artistText != null) {
            artistText.setText(trackInfoArtist);
            artistText.setVisibility(View.VISIBLE);
          }
        } else {
          if (artistHeading != null) artistHeading.setVisibility(View.GONE);
          if (artistLine != null) artistLine.setVisibility(View.GONE);
          if (artistText != null) artistText.setVisibility(View.GONE);
        }

        final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        final View albumLine = trackInfoView.findViewById(R.id.album_line);
        final TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
        if (trackInfoAlbum !=null && trackInfoAlbum.length() > 0) {
          if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
          if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
          if (albumText != null) {
            albumText.setText(trackInfoAlbum);
            albumText.setVisibility(View.VISIBLE);
          }
        } else {
          if (albumHeading != null) albumHeading.setVisibility(View.GONE);
          if (albumLine != null) albumLine.setVisibility(View.GONE);
          if (albumText != null) albumText.setVisibility(View.GONE);
        }

        final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        final View yearLine = trackInfoView.findViewById(R.id.year_line);
        final TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
        if (trackInfoYear !=null && trackInfoYear.length() > 0) {
          if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
          if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
          if (yearText != null) {
            yearText.setText(trackInfoYear);
            yearText.setVisibility(View.VISIBLE);
          }
        } else {
          if (yearHeading != null) yearHeading.setVisibility(View.GONE);
          if (yearLine != null) yearLine.setVisibility(View.GONE);
          if (yearText != null) yearText.setVisibility(View.GONE);
        }

        final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        final TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
        if (trackInfoShoutcast !=null && trackInfoShoutcast.length() > 0) {
          if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
          if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
          if (shoutcastText != null) {
            shoutcastText.setText(trackInfoShoutcast);
            shoutcastText.setVisibility(View.VISIBLE);
          }
        } else {
          if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
          if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
          if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
        }

        final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        final TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
        if (trackInfoDescription !=null && trackInfoDescription.length() > 0) {
          if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
          if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
          if (descriptionText != null) {
            descriptionText.setText(trackInfoDescription);
            descriptionText.setVisibility(View.VISIBLE);
            // The scroll is posted so it runs after the dialog has laid out the new text.
            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
              scrollView.post(new ScrollToPositionTask(this, scrollView));
            }
          }
        } else {
          if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
          if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
          if (descriptionText != null) descriptionText.setVisibility(View.GONE);
        }
      }
    } else if (id == TRACK_INFO_LOADING_DIALOG) {
      final AudioItem audioItem = pendingTrackInfoItem;
      if (audioItem != null) {
        // Live items go to StreamInfoLoader, and asset items are read through an
        // AssetFileDescriptor. Everything else goes to RemoteInfoTask with the item's location.
        if (audioItem.getTrackType().isLiveStream()) {
          pendingTrackInfoItem = audioItem;
          final TrackInfoDialogListener2 listener = new TrackInfoDialogListener2(this, audioItem);
          final StreamInfoLoader task =
            new StreamInfoLoader(listener);
          trackInfoTask = task;
          task.execute(audioItem.getUri());
        } else {
          pendingTrackInfoItem = audioItem;
          final MediaMetadataCallback listener = new MediaMetadataCallback(this, audioItem);
          if (audioItem.isAsset()) {
            final MetadataLoaderTask task =
              new MetadataLoaderTask(listener);
            trackInfoTask = task;
            try {
              final String resourceName = audioItem.getUri();
              String trackResourceName = "";
              // Asset locations are relative to the playlist folder when there is one: folder
              // "audio" and location "a.mp3" open "audio/a.mp3".
              final String playlistFolder = playlist != null ? playlist.getFolder() : null;                                 
              if (playlistFolder != null && !"".equals(playlistFolder)) {
                trackResourceName = playlistFolder + "/" + resourceName;
              } else {
                trackResourceName = resourceName;
              }
              final AssetFileDescriptor afd = getAssets().openFd(trackResourceName);
              task.execute(afd);
            } catch (final IOException e) {
              e.printStackTrace();
              trackInfoTask = null;
              pendingTrackInfoItem = null;
              if (this.uiHandler != null) {
                this.uiHandler.post(new AssetErrorTrackInfoTask(this, audioItem));
              }
            }
          } else {
            final RemoteInfoTask task =
              new RemoteInfoTask(listener);
            trackInfoTask = task;
            task.execute(audioItem.getUri());
          }
        }
      } else {
        // With no pending item, an error task is posted and the failure goes to the custom
        // tracker.
        if (this.uiHandler != null) {
          this.uiHandler.post(new UnableToGetTrackInfoTask(this));
        }
        Analytics.sendEventToCustomTracker("Audio", "Show Track Info", "Error (AudioItem null)");
      }
    } else if (id == UiHelper.ABOUT_DIALOG) {
      AboutDialogHelper.updateAnalyticsNotice(dialog);
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(final Menu menu) {
    MenuItem mainMenuItem;
    SubMenu subMenu;

    // Checks the shuffle submenu entry matching the saved mode; any mode but SEQUENTIAL checks
    // "on".
    mainMenuItem = menu.findItem(R.id.shuffle_mode);
    if (mainMenuItem != null) {
      subMenu = mainMenuItem.getSubMenu();
      if (subMenu != null) {
        final PlaylistMode playlistMode = getPlaylistMode();
        int subMenuId = R.id.shuffle_mode_off;
        if (playlistMode != PlaylistMode.SEQUENTIAL) subMenuId = R.id.shuffle_mode_on;
        mainMenuItem = subMenu.findItem(subMenuId);
        if (mainMenuItem != null) {
          mainMenuItem.setChecked(true);
        }
      }
    }
    mainMenuItem = menu.findItem(R.id.repeat_mode);
    if (mainMenuItem != null) {
      subMenu = mainMenuItem.getSubMenu();
      if (subMenu != null) {
        final RepeatMode repeatMode = this.getRepeatMode();
        int subMenuId = R.id.repeat_mode_off;
        // Checks the repeat submenu entry for the current mode, with OFF as the fallback.
        switch (repeatMode) {
          case OFF:
            subMenuId = R.id.repeat_mode_off;
            break;
          case ONE_TRACK:
            subMenuId = R.id.repeat_mode_single;
            break;
          case ALL_TRACKS:
            subMenuId = R.id.repeat_mode_all;
            break;
          default:
            subMenuId = R.id.repeat_mode_off;
            break;
        }
        mainMenuItem = subMenu.findItem(subMenuId);
        if (mainMenuItem != null) {
          mainMenuItem.setChecked(true);
        }
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // Only need to refresh the list if the playlist was previously expandable
    if (playlistExpandable) {
      LifecycleTracker.onRestart();
      // EXPANDED re-runs the expansion and SAVED reloads the file with a 24-hour max age; any
      // other status leaves the list as it is.
      final PlaylistStatus playlistStatus = Audio50554_PlaylistManager.getStatus(this);
      if (playlistStatus == PlaylistStatus.EXPANDED) {
        this.expandPlaylist();
      } else if (playlistStatus == PlaylistStatus.SAVED) {
        // Refresh every 24 hours
        long maxAge = 24*60*60*1000;
        loadPlaylist(maxAge);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(final Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Applied later, in onResume, once the list view is ready.
    listState = savedInstanceState.getParcelable("listState");
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (listState != null) {
        // Applied once and cleared so a later resume doesn't jump back to it.
        this.getListView().onRestoreInstanceState(listState);
        listState = null;
    }
    LifecycleTracker.onResume(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
    retainingConfiguration = true;
    return super.onRetainNonConfigurationInstance();
  }

  /** Saves the persistent state. */
  @Override
  public void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
    // Also kept in the field so a resume without recreation reuses the same state.
    listState = this.getListView().onSaveInstanceState();
    outState.putParcelable("listState", listState);
    // Saved only when present; onCreate then reads null and doesn't restart the lookup.
    if (pendingTrackInfoItem != null) {
      outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
    }
    outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
    // Scroll is captured only while the info dialog is showing its view.
    if (showingTrackInfo && trackInfoView != null) {
      final View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null) {
        this.trackInfoScrollY = scrollView.getScrollY();
        outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
      }
    }
    outState.putString("TrackInfoTitle", trackInfoTitle);
    outState.putString("TrackInfoAlbum", trackInfoAlbum);
    outState.putString("TrackInfoArtist", trackInfoArtist);
    outState.putString("TrackInfoYear", trackInfoYear);
    outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    outState.putString("TrackInfoDescription", trackInfoDescription);
    // These keys must match the names onCreate reads back.
    outState.putBoolean("StartProgressWhenActionReady", progressPending);
    outState.putBoolean("NeedRefreshAction", needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    outState.putString("StatusText", statusText);
  }

  @Override
  protected void onStart() {
    super.onStart();
    LifecycleTracker.onStart(this);
    UiHelper.refreshActionBar(this.getSupportActionBar(), this.themeId);
    playerType = PodcastPreferences.getPlayerType(this);
    // Binds once per start; the connection is expected to set serviceBound, and onStop unbinds and
    // clears both flags.
    if (!serviceBound && !bindRequested) {
      bindRequested = true;
      final Intent intent =
        new Intent(
          "com.zallevik.freeapps.bestandroidquranforfree.audio.action.START", null, this,
          AudioService.class);
      intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.PLAYER_TYPE", 0);
      bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
    }
    // Register receiver to get changes in player state
    if (audioServiceReceiver == null) {
      final IntentFilter filter = new IntentFilter(
        "com.zallevik.freeapps.bestandroidquranforfree.broadcast.STATE_CHANGED");
      filter.addAction("com.zallevik.freeapps.bestandroidquranforfree.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.zallevik.freeapps.bestandroidquranforfree.broadcast.POSITION_CHANGED");
      filter.addAction("com.zallevik.freeapps.bestandroidquranforfree.broadcast.TRACK_CHANGED");
      filter.addAction("com.zallevik.freeapps.bestandroidquranforfree.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      this.audioServiceReceiver = new Audio50554$AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(this.audioServiceReceiver, filter);
      }
    }
    if (ringtoneReceiver == null) {
      final IntentFilter filter = new IntentFilter(
        "com.zallevik.freeapps.bestandroidquranforfree.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.zallevik.freeapps.bestandroidquranforfree.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      this.ringtoneReceiver = new Audio50554$SetRingtoneReceiver(this);
      if (ringtoneReceiver != null) {
        registerReceiver(this.ringtoneReceiver, filter);
      }
    }
    if (playlistManagerReceiver == null) {
      final IntentFilter filter =
        new IntentFilter(
          "com.zallevik.freeapps.bestandroidquranforfree.Audio50554.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction(
        "com.zallevik.freeapps.bestandroidquranforfree.Audio50554.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction(
        "com.zallevik.freeapps.bestandroidquranforfree.Audio50554.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction(
        "com.zallevik.freeapps.bestandroidquranforfree.Audio50554.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction(
        "com.zallevik.freeapps.bestandroidquranforfree.Audio50554.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      this.playlistManagerReceiver = new Audio50554$PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null) {
        registerReceiver(this.playlistManagerReceiver, filter);
      }
    }
    // Refreshes the seek bar from the service; while the service isn't connected or holds another
    // list, the bar is disabled.
    this.updateSeekBar();
    Analytics.trackActivityView(this, Audio50554.ANALYTICS_CATEGORY);
  }

  /** Stop listening for broadcasts from the service. */
  @Override
  protected void onStop() {
    super.onStop();
    // Saves unless the manager is already saving or expanding.
    if (playlistExpandable && !Audio50554_PlaylistManager.isSavingOrExpanding(this)) {
      this.savePlaylist();
    }
    if (cacheTask != null) {
      cacheTask.cancel(true);
      cacheTask = null;
    }
    // Unbinding happens only after a successful bind, and the flags are cleared so onStart binds
    // again.
    if (serviceBound) {
      unbindService(this.playerConnection);
      serviceBound = false;
      bindRequested = false;
    }
    if (audioServiceReceiver != null) {
      unregisterReceiver(this.audioServiceReceiver);
      audioServiceReceiver = null;
    }
    if (ringtoneReceiver != null) {
      unregisterReceiver(this.ringtoneReceiver);
      ringtoneReceiver = null;
    }
    if (playlistManagerReceiver != null) {
      unregisterReceiver(this.playlistManagerReceiver);
      playlistManagerReceiver = null;
    }
    // The views are dropped here; setTrackTitle and the receivers' seek bar handling look them up
    // again.
    trackTitleView = null;
    seekBar = null;
    // Clears the spinner and any deferred progress request.
    this.hideProgressAction();
    LifecycleTracker.onStop();
    Analytics.onActivityStop(this);
  }

  @Override
  protected void onUserLeaveHint() {
  }

  private Intent buildShareIntent() {
    String shareMessage = "";
    // Prefers the service's now-playing text, skipping the no_track placeholder, and appends the
    // stream location when the item asks for it; for text T and location U the message is
    // listening_to(T) followed by " U".
    if (audioService != null && audioService.hasTrack()) {
      // Build a message from the player status
      final String trackTitle = audioService.getNowPlayingText();
      if (trackTitle != null && trackTitle.length() > 0 &&
        !trackTitle.equals(this.getString(R.string.no_track))) {
        shareMessage = this.getString(R.string.listening_to, trackTitle);
      }
      final AudioItem audioItem = audioService.getCurrentItem();
      if (audioItem != null) {
        boolean streaming = audioItem.includeUriInShare();
        if (streaming) {
          if (shareMessage.length() > 0) {
            shareMessage += " ";
          }
          shareMessage += audioItem.getUri();
        }
      }
    } else if (playlist != null) {
      // A current index of -1 means no track is selected, and the app title is used instead.
      if (playlist.getCurrentIndex() != -1) {
        final AudioItem audioItem = playlist.getCurrentItem();
        shareMessage = this.buildTrackLabel(audioItem);
      }
    }

    // The app title is used whenever nothing else produced text.
    if (shareMessage.length() == 0) {
      shareMessage = this.getString(R.string.listening_to, UiHelper.getAppTitle(
        this, this.themeId));
    }

    // Build the intent
    final Intent sendIntent = new Intent(Intent.ACTION_SEND);
    sendIntent.setType("text/plain");
    sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
    return sendIntent;
  }

  /**
   * Formats an item as listening_to text. The title is followed, in parentheses and separated by
   * commas, by whichever of artist, album and year are non-empty. Streams also get their location.
   * With no title, the location is used instead. Example: title T, artist A, year Y gives "T (A,
   * Y)", and album B alone gives "T (B)". A null item, or one with no title and no location,
   * gives "".
   */
  private String buildTrackLabel(final AudioItem audioItem) {
    String message = "";
    if (audioItem != null) {
      message = audioItem.getTitle();
      if (message != null && message.length() > 0) {
        final String trackArtist = audioItem.getArtist();
        final String trackAlbum = audioItem.getAlbum();
        final String trackYear = audioItem.getYear();
        final boolean hasTrackArtist = (trackArtist !=null && trackArtist.length() > 0);
        final boolean hasTrackAlbum = (trackAlbum !=null && trackAlbum.length() > 0);
        final boolean hasTrackYear = (trackYear !=null && trackYear.length() > 0);
        if (hasTrackArtist || hasTrackAlbum || hasTrackYear) {
          // Example: artist A with no album and year Y gives "T (A, Y)".
          message += " (";
          if (hasTrackArtist) {
            message += trackArtist;
            if (hasTrackAlbum) {
              message += ", " + trackAlbum;
            }
            if (hasTrackYear) {
              message += ", " + trackYear;
            }
          } else {
            if (hasTrackAlbum) {
              message += trackAlbum;
              if (hasTrackYear) {
                message += ", " + trackYear;
              }
            } else {
              if (hasTrackYear) {
                message += trackYear;
              }
            }
          }
          message += ")";
        }
        // The location is appended only after a title; titleless items use the location alone
        // below.
        if (audioItem.includeUriInShare()) {
          if (message.length() > 0) {
            message += " ";
          }
          message += audioItem.getUri();
        }
      } else {
        final String trackFileName = audioItem.getUri();
        if (trackFileName != null && trackFileName.length() > 0) {
          message = audioItem.getUri();
        } else {
          message = "";
        }
      }
    }
    // Only a non-empty label is wrapped in listening_to, so callers can test the result for "" to
    // choose a fallback.
    return message.length() == 0 ? "" : this.getString(R.string.listening_to, message);
  }

  private String getRingtoneTypeName(final int ringtoneType) {
    String ringtoneTypeName = null;
    switch (ringtoneType) {
    case RingtoneManager.TYPE_RINGTONE:
      ringtoneTypeName = this.getString(R.string.ringtone);
      break;

    case RingtoneManager.TYPE_NOTIFICATION:
      ringtoneTypeName = this.getString(R.string.notification_sound);
      break;

    case RingtoneManager.TYPE_ALARM:
      ringtoneTypeName = this.getString(R.string.alarm_sound);
      break;
      
    default:
      // setAsSound's callers here pass only the three RingtoneManager types, so this is reached
      // only through other callers.
      throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }
    return ringtoneTypeName;
  }

  private boolean isPhoneAvailable() {
    final TelephonyManager telephonyManager =
      (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    // True when there is no telephony manager or it reports a phone type other than NONE.
    return (telephonyManager == null
      || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
  }

  /** Returns true if the given track location has a cached file. */
  boolean isCached(final String location) {
    // The location is mapped to its cache path, and the file's existence decides; no cache service
    // or an empty location gives false.
    return audioCacheService != null && location != null && location.length() > 0
        && new File(audioCacheService.getPath(location)).exists();
  }

  private void loadPlaylist(final long maxAge) {
    // The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, handled by the playlist
    // manager receiver.
    final Intent intent =
      new Intent(
        "com.zallevik.freeapps.bestandroidquranforfree.Audio50554.PlaylistManager.action.LOAD",
        null, this, Audio50554_PlaylistManager.class);
    intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.FILENAME",
      SAVED_PLAYLIST_FILENAME);
    intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.MAX_AGE_MILLISECS",
      maxAge);
    startService(intent);
  }

  private void playTrack(final int trackIndex) {
    if (playlist != null) {
      // The index is stored even when the service isn't connected. The adapter is dereferenced
      // below, so this must run after updateListView has set it.
      playlist.setCurrentIndex(trackIndex);
    }
    final AudioItem audioItem = (AudioItem) this.getListAdapter().getItem(trackIndex);
    if (audioItem != null) {
      if (audioService != null) {
        audioService.setPlaylist(this.playlist);
        audioService.applyPlaylist();
        // applyPlaylist and setAutoPlay(false) run before the play intent so it starts the chosen
        // track of this list.
        audioService.setAutoPlay(false);
        final Intent intent =
          new Intent(
            audioService.getPlayAction(), null, this, audioService.getClass());
        intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.TRACK_INDEX", trackIndex);
        startService(intent);
        // Forces setTrackTitle to look the title view up again.
        trackTitleView = null;
        // If not bound yet, the same play intent is used to bind; otherwise the seek bar is
        // refreshed at once.
        if (!serviceBound) {
          this.bindRequested = true;
          bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        } else {
          this.updateSeekBar();
        }
      }
    }
  }

  /**
   * Brings the audio service's playlist in line with the given playlist and hands it to the
   * service.
   */
  void syncServicePlaylist(final Playlist expandedPlaylist) {
    if (audioService != null && expandedPlaylist != null) {
      final Playlist audioServicePlaylist = audioService.getPlaylist();
      if (audioServicePlaylist != null) {
        // A service playlist identical to the current one is handed over as is. A different list
        // with a different identity is left alone by returning early.
        if (!audioServicePlaylist.isIdenticalTo(this.playlist)) {
          if (!audioServicePlaylist.isSamePlaylist(expandedPlaylist)) {
            return;
          }
          int trackIndex = audioServicePlaylist.getCurrentIndex();
          // When the service's own index is -1 or doesn't point at its current item, the item is
          // found in the expanded list by equality and then by location; nothing is found when
          // there is no current item.
          if (trackIndex == -1 || 
              !AudioItem.areSame(audioServicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
            final AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null) {
              trackIndex = expandedPlaylist.indexOf(audioItem);
              if (trackIndex == -1) {
                trackIndex = expandedPlaylist.indexOfUri(audioItem.getUri());
              }
            } else {
              trackIndex = -1;
            }
          }
          // Example: the service's item found at 5 in the expanded list makes 5 current; -1 or an
          // index past the end leaves the index unchanged.
          if (expandedPlaylist.isValidIndex(trackIndex)) {
            expandedPlaylist.setCurrentIndex(trackIndex);
          }
        }
        // Keeps the row display in step with the player's state.
        expandedPlaylist.setPlayerState(audioService.getState());
      }
      // Also runs when the service had no playlist, so the expanded list becomes its first.
      audioService.setPlaylist(expandedPlaylist);
      audioService.applyPlaylist();
    }
  }

  final void expandPlaylist() {
    final Intent intent = new Intent(
      "com.zallevik.freeapps.bestandroidquranforfree.Audio50554.PlaylistManager.action.EXPAND",
      null, this.getApplicationContext(), Audio50554_PlaylistManager.class);

    final PlaylistBuilder builder = new PlaylistBuilder(this);
    final Playlist modelPlaylist = builder
      .setId(Audio50554.PLAYLIST_ID)
      .setLoadMode(PlaylistLoadMode.AUTOMATIC)
      .setPlaylistMode(this.getPlaylistMode())
      .setRepeatMode(this.getRepeatMode())
      .setActivityClassName(this.getClass().getName())
      .build();
    // The model carries only id, modes and activity name; the manager fills its tracks from the
    // resource ids below and saves the result.
    if (modelPlaylist != null) {
      // The model will be used by the playlist manager service when it expands the playlist
      Audio50554_PlaylistManager.setCurrentPlaylist(modelPlaylist);
      intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.FILES_RES_ID",
        R.array.Audio50554_track_files);
      intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.TITLES_RES_ID",
        R.array.Audio50554_track_titles);
      intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
        R.array.Audio50554_track_descriptions);
      intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.TRACK_TYPES_RES_ID",
        R.array.Audio50554_track_types);
      intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.FILENAME",
        SAVED_PLAYLIST_FILENAME);
      intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
        true);
      this.startService(intent);
      // Let the user know something is going on
      showProgressAction();
      // The rest of the processing is delayed until the expand broadcast is received
    } else {
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      this.updateListView(this.getListView());
    }
  }

  final void savePlaylist() {
    final Intent intent = new Intent(
      "com.zallevik.freeapps.bestandroidquranforfree.Audio50554.PlaylistManager.action.SAVE",
      null, this, Audio50554_PlaylistManager.class);
    intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.FILENAME",
      SAVED_PLAYLIST_FILENAME);
    // Set before the service starts so the SAVE sees this playlist.
    Audio50554_PlaylistManager.setCurrentPlaylist(this.playlist);
    this.startService(intent);
  }

  void updateRepeatIndicator(final RepeatMode repeatMode) {
    final ImageView repeatImage = (ImageView)findViewById(R.id.indicator_repeat);
    if (repeatImage != null) {
      // Any mode other than ONE_TRACK or ALL_TRACKS shows the off icon.
      switch (repeatMode) {
        case OFF:
          repeatImage.setImageDrawable(this.getResources().getDrawable(
            R.drawable.ic_indicator_repeat_off));
          break;
        case ONE_TRACK:
          repeatImage.setImageDrawable(this.getResources().getDrawable(
            R.drawable.ic_indicator_repeat_one));
          break;
        case ALL_TRACKS:
          repeatImage.setImageDrawable(this.getResources().getDrawable(
            R.drawable.ic_indicator_repeat_all));
          break;
        default:
          repeatImage.setImageDrawable(this.getResources().getDrawable(
            R.drawable.ic_indicator_repeat_off));
          break;
      }  
    }
  }

  final RepeatMode getRepeatMode() {
    RepeatMode repeatMode = null;
    // Preferred order: user, playlist, service, default
    final SharedPreferences preferences = this.getSharedPreferences(
      "com.zallevik.freeapps.bestandroidquranforfree.AudioActivity", Context.MODE_PRIVATE);
    if (preferences != null) {
      final String repeatString = preferences.getString(
        "REPEAT_MODE", RepeatMode.OFF.name());
      // valueOf throws on an unknown saved name and otherwise never returns null, so the playlist,
      // service and default fallbacks below run only when no preferences object is returned.
      repeatMode = RepeatMode.valueOf(repeatString);
    }
    if (repeatMode == null) {
      if (playlist != null) {
        repeatMode = playlist.getRepeatMode();
      } else if (audioService != null) {
        repeatMode = audioService.getRepeatMode();
      } else {
        repeatMode = RepeatMode.OFF;
      }
    }
    return repeatMode;
  }

  private void setRepeatMode(final RepeatMode repeatMode, final String message) {
    if (audioService != null) {
      // The mode goes to the service, the local playlist, the indicator and the preferences, in
      // that order, so getRepeatMode reads it back next time.
      audioService.setRepeatMode(repeatMode);
    }
    if (playlist != null) {
      playlist.setRepeatMode(repeatMode);
    }
    updateRepeatIndicator(repeatMode);
    final SharedPreferences preferences = this.getSharedPreferences(
      "com.zallevik.freeapps.bestandroidquranforfree.AudioActivity", Context.MODE_PRIVATE);
    if (preferences != null) {
      final SharedPreferences.Editor editor = preferences.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", repeatMode.name());
        // commit writes synchronously, so the value is stored before the toast shows.
        editor.commit();
      }
    }
    if (message != null && message.length() > 0) {
      this.showToast(message);
    }
  }

  private void showToast(final String message) {
    if (message != null && message.length() > 0) {
      if (toast == null) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null) {
        toast.setText(message);
        toast.show();
      }
    }
  }

  final PlaylistMode getPlaylistMode() {
    PlaylistMode playlistMode = null;
    // Preferred order: user, playlist, service, default
    final SharedPreferences preferences = this.getSharedPreferences(
      "com.zallevik.freeapps.bestandroidquranforfree.AudioActivity", Context.MODE_PRIVATE);
    if (preferences != null) {
      final String playlistModeString = preferences.getString(
        "PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
      playlistMode = PlaylistMode.valueOf(playlistModeString);
    }
    if (playlistMode == null) {
      if (playlist != null) {
        playlistMode = playlist.getPlaylistMode();
      } else if (audioService != null) {
        playlistMode = audioService.getPlaylistMode();
      } else {
        playlistMode = PlaylistMode.SEQUENTIAL;
      }
    }
    return playlistMode;
  }

  private void setPlaylistMode(final PlaylistMode playlistMode, final String message) {
    if (playlist != null) {
      playlist.setPlaylistMode(playlistMode);
      if (playlistMode == PlaylistMode.SHUFFLE) {
        // Switching to shuffle reshuffles the local list each time.
        playlist.shuffle();
      }
    }
    Playlist audioServicePlaylist = null;
    if (audioService != null) {
      audioServicePlaylist = audioService.getPlaylist();
    }
    if (audioServicePlaylist != null) {
      audioServicePlaylist.setPlaylistMode(playlistMode);
      if (playlistMode == PlaylistMode.SHUFFLE) {
        if (playlist == null) {
          audioServicePlaylist.shuffle();
        } else if (!audioServicePlaylist.hasSameOrder(playlist)) {
          audioServicePlaylist.shuffle();
        }
      }
    }
    updateShuffleIndicator(playlistMode);
    final SharedPreferences preferences = this.getSharedPreferences(
      "com.zallevik.freeapps.bestandroidquranforfree.AudioActivity", Context.MODE_PRIVATE);
    if (preferences != null) {
      final SharedPreferences.Editor editor = preferences.edit();
      if (editor != null) {
        editor.putString("PLAYLIST_MODE", playlistMode.name());
        editor.commit();
      }
    }
    if (message != null && message.length() > 0) {
      this.showToast(message);
    }
  }

  /**
   * Update the Shuffle indicator to match the current playback mode
   * 
   * @param playlistMode The current playlist mode
   */
  void updateShuffleIndicator(final PlaylistMode playlistMode) {
    final ImageView shuffleImage = (ImageView)findViewById(R.id.indicator_shuffle);
    if (shuffleImage != null) {
      switch (playlistMode) {
        case SEQUENTIAL:
          shuffleImage.setImageDrawable(this.getResources().getDrawable(
            R.drawable.ic_indicator_shuffle_off));
          break;
        case SHUFFLE:
          shuffleImage.setImageDrawable(this.getResources().getDrawable(
            R.drawable.ic_indicator_shuffle_on));
          break;
        default:
          shuffleImage.setImageDrawable(this.getResources().getDrawable(
            R.drawable.ic_indicator_shuffle_off));
          break;
      }
    }
  }

  final boolean isPlayingPlaylist() {
    // True only when the service is connected and its playlist is the same one as this activity's;
    // it says nothing about whether audio is playing.
    boolean isPlayingPlaylist = false;
    if (audioService != null) {
      if (playlist != null) {
        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
          isPlayingPlaylist = true;
        }
      }
    }
    return isPlayingPlaylist;
  }

  private void saveListPosition() {
    // Save the visual position of the ListView
    final ListView listView = this.getListView();
    // Saves the first visible row and its top in pixels; for example, index 12 with top -30 is
    // restored by setSelectionFromTop(12, -30) in updateListView.
    int index = listView.getFirstVisiblePosition();
    int top = 0;
    final View view = listView.getChildAt(0);
    if (view != null) {
      top = view.getTop();
    }
    final SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
    if (preferences != null) {
      final SharedPreferences.Editor editor = preferences.edit();
      if (editor != null) {
        editor.putInt("listIndex", index);
        editor.putInt("listTop", top);
        if (playlist != null) {
          editor.putString("playerState", playlist.getPlayerState().name());
          editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }

  private void setAsSound(
      final int trackIndex, final int ringtoneType) {
    // Check for an external storage device
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
      if (playlist != null) {
        AudioItem audioItem = null;
        if (playlist.isValidIndex(trackIndex)) {
          audioItem = playlist.getItem(trackIndex);
        }
        if (audioItem != null) {
          final boolean streaming = audioItem.getTrackType().isLiveStream();
          if (streaming) {
            final CharSequence text = getString(
              R.string.unable_to_set_live_stream, this.getRingtoneTypeName(ringtoneType));
            final Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
            toast.show();
          } else {
            // Only the ringtone type needs a phone; notification and alarm sounds go ahead.
            if (!isPhoneAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
              final CharSequence text = this.getString(R.string.unable_to_set_ringtone_on_wifi);
              final Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
              toast.show();
            } else {
              // Send a message to the service to set the sound
              final Intent intent = new Intent(this, SetRingtoneService.class);
              intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.SetRingtoneService.AUDIO_ITEM",
                audioItem);
              intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.SetRingtoneService.AUDIO_FOLDER",
                playlist.getFolder());
              intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.SetRingtoneService.RINGTONE_TYPE",
                ringtoneType);
              this.startService(intent);
            }
          }
        } else {
          // Show an error message
          final CharSequence text = this.getString(R.string.error_could_not_get_selected_item);
          final Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
          toast.show();
        }
      } else {
        // Show an error message
        final CharSequence text = this.getString(R.string.error_no_playlist);
        final Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
        toast.show();
      }
    } else { 
      // Show an error message           
      final CharSequence text = getString(
        R.string.unable_to_set_no_external_storage, this.getRingtoneTypeName(ringtoneType));
      final Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
      toast.show();
    }
  }

  final void setTrackTitle(final String text) {
    // Save the new text
    statusText = text;
    // Update the currently displayed value
    if (trackTitleView == null) {
      trackTitleView = (TextView) findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(text);
    }
  }

  final void updateSeekBar() {
    // Looked up on every call because onStop sets the field to null.
    seekBar = (SeekBar) this.findViewById(R.id.seekbar);
    if (seekBar != null) {
      // The bar is usable only while the service holds this playlist; otherwise it is just
      // disabled.
      if (audioService != null && isPlayingPlaylist()) {
        seekBar.setEnabled(true);
        if (audioService.hasTrack()) {
          // Max and progress both come from the service in the same units, so position N with
          // duration D fills N/D of the bar.
          final int maxRawValue = audioService.getDuration();
          seekBar.setMax(maxRawValue);
          if (trackTitleView == null) {
            this.setTrackTitle(audioService.getNowPlayingText());
          }
          final int progressRawValue = audioService.getPosition();
          // A position of -1 means unknown and shows 0:00.
          if (progressRawValue != -1) {
            seekBar.setProgress(progressRawValue);
            this.setCurrentTimeText(TimeFormatter.format(progressRawValue));
          } else {
            seekBar.setProgress(0);
            this.setCurrentTimeText("0:00");
          }
          final int durationRawValue = audioService.getDuration();
          if (durationRawValue != -1) {
            this.setTotalTimeText(TimeFormatter.format(durationRawValue));
          } else {
            this.setTotalTimeText("0:00");
          }
          // Periodic updates start only while the service reports it is playing.
          if (audioService.isPlaying()) {
            seekBar.postDelayed(positionUpdater, 1000L);
          }
        } else {
          seekBar.setProgress(0);
        }
        // A new listener is attached on each call.
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
        this.updatePlayPauseButtons(audioService.isPlaying());
      } else {
        seekBar.setEnabled(false);
      }
    }
  }

  void setCurrentTimeText(final String text) {
    // Update the currently displayed value
    if (timeCurrentView == null) {
      timeCurrentView = (TextView) this.findViewById(R.id.time_current);
    }
    if (timeCurrentView != null) {
      timeCurrentView.setText(text);
    }
  }

  private void setTotalTimeText(final String text) {
    // Update the currently displayed value
    if (timeTotalView == null) {
      timeTotalView = (TextView) this.findViewById(R.id.time_total);
    }
    if (timeTotalView != null) {
      timeTotalView.setText(text);
    }
  }

  void updatePlayPauseButtons(final boolean playing) {
    // The pause button replaces play only when playing and the service holds this list; otherwise
    // play is shown, so one of the two is always visible once both are found.
    boolean show = false;
    if (playing) {
      // Only show the pause button if the player is in use for this activity
      if (this.isPlayingPlaylist()) {
        show = true;
      }
    }
    // Show or hide the play or pause button based on the player state
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      if (show) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      if (show) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Creates the adapter on first use and afterwards swaps in the current playlist. It then
   * restores the saved scroll position. When pendingAutoPlay is set, it starts track 0 if the
   * service is idle or busy with a different playlist.
   */
  void updateListView(final ListView listView) {
    if (listView != null) {
      // Create an adapter to map the items in the playlist to the list rows
      if (this.getListAdapter() == null) {
        final PlaylistAdapter playlistAdapter = new PlaylistAdapter(
          this, this.playlist, R.layout.audio_list_row_audio50554);
        // Bind the playlist data to the list adapter
        this.setListAdapter(playlistAdapter);
      } else {
        final PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.getListAdapter();
        if (playlistAdapter != null) {
          playlistAdapter.setPlaylist(playlist);
        }
      }

      // Restore the list position using the results of the last invocation of this activity
      final SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
      if (preferences != null) {
        // Scroll values come from saveListPosition; both default to 0 on first run. The activity's
        // own list view is used here, not the parameter.
        int index = preferences.getInt("listIndex", 0);
        int top = preferences.getInt("listTop", 0);
        this.getListView().setSelectionFromTop(index, top);
      }
      // Sync the playlist stored by the audio player service with the one displayed by the
      // activity
      if (pendingAutoPlay && playlist != null && audioService != null) {
        final boolean isClientActive = playlist.isSamePlaylist(audioService.getPlaylist());
        // Example: an idle service plays track 0; a stopped service holding another playlist plays
        // track 0; a stopped service holding this list, or one that is playing, doesn't.
        if (audioService.isIdle() || (audioService.isStopped() && !isClientActive)) {
          this.playTrack(0);
        }
        // Cleared after one check whether or not playback started.
        pendingAutoPlay = false;
      }
    }
  }

  final void hideProgressAction() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(null);
    }
    // Also cancels a request deferred by showProgressAction.
    this.progressPending = false;
  }

  private void showProgressAction() {
    // Without the menu item yet, the request is kept in progressPending and carried out by
    // onCreateOptionsMenu.
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      progressPending = false;
    } else {
      // If the menu item has not been initialized wait to show the progress action until it is
      progressPending = true;
    }
  }

}
