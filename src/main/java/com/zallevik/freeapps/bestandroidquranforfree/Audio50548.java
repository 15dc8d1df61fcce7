/*
 * Shows one audio playlist as a list with playback controls, and drives the separate AudioService
 * by sending it intents for play, pause, stop, previous and next. When the track resources allow
 * expanding, the playlist is loaded, expanded and saved through Audio50548_PlaylistManager, and
 * the results come back as broadcasts to PlaylistManagerReceiver; otherwise the playlist is built
 * directly from resource arrays. onStart binds the playback service and registers three receivers,
 * and onStop saves the playlist, unbinds and unregisters them, so audioService may be null and
 * most uses check it. Shuffle and repeat modes live in shared preferences and are pushed into both
 * the local playlist and the service. Long-pressing a row offers ringtone, share and track-info
 * actions, and track info runs through numbered managed dialogs.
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
 * Also acts as the click listener for the play, pause, prev, next, shuffle and repeat controls
 * that onCreate wires to it.
 */
public class Audio50548 extends SherlockListActivity implements View.OnClickListener {

  // The display rotation at creation time.
  private int displayRotation = -1;

  // Handler used to post work to the UI thread.
  private final Handler uiHandler = new Handler();

  // Playlist info.
  Playlist playlist;

  // Track info view.
  private View trackInfoView;
  /**
   * Saved and restored with the instance state; while set, onPrepareDialog fills dialog 2 and
   * onSaveInstanceState records the dialog's scroll offset.
   */
  boolean showingTrackInfo;

  // Audio player info views.
  TextView timeCurrentView;
  private TextView timeTotalView;
  private TextView trackTitleView;
  /**
   * Last text passed to setTrackTitle, kept even when the title view is missing, so onCreate can
   * restore it and AudioServiceReceiver can compare it with the no-track string.
   */
  String statusText;
  boolean blinkVisible = false;
  private ImageView albumArtView;

  // The playback controls on the activity.
  private ImageButton playButton;
  private ImageButton pauseButton;
  /**
   * Looked up again by updateSeekBar on each call and cleared by onStop, so it is null between a
   * stop and the next start.
   */
  SeekBar seekBar;

  // Cache service and connection.
  AudioCacheService audioCacheService;
  private ServiceConnection cacheServiceConnection = new AudioPlayerCacheConnection(this);
  /**
   * Cancelled and cleared in onStop.
   */
  private AudioPlayerCacheTask cacheTask;

  // Get info mode and dialog support.
  TrackInfoTask infoTask;
  /**
   * Vertical scroll offset of the track info dialog, saved under TrackInfoScrollY and read back in
   * onCreate with 0 as default.
   */
  int infoScrollY;
  /**
   * The trackInfo fields feed dialog 2 in onPrepareDialog, where each null or empty one hides its
   * heading, line and text views; all are saved and restored with the instance state.
   */
  String trackInfoTitle;
  String trackInfoArtist;
  String trackInfoAlbum;
  String trackInfoShoutcast;
  String trackInfoYear;
  String trackInfoDescription;
  /**
   * Item whose info dialog 3 is fetching; set from context menu group 6, saved under
   * GettingTrackInfo, and cleared when the asset cannot be opened or the activity is destroyed.
   */
  AudioItem pendingTrackItem;

  // Playback service receiver and connection.
  private AudioServiceReceiver audioServiceReceiver;
  private ServiceConnection audioServiceConnection = new AudioPlayerServiceConnection(this);
  private PlaylistManagerReceiver playlistManagerReceiver;
  /**
   * Cleared by onStop after unbinding; while false, onStart and playTrack may start a bind.
   */
  boolean serviceBound = false;
  /**
   * Set as soon as a bind is issued so onStart and playTrack do not bind a second time before
   * serviceBound turns true; onStop clears it only when a binding had been established.
   */
  private boolean bindRequested = false;
  AudioService audioService;
  boolean cacheServiceBound;
  /**
   * Refreshed from PodcastPreferences on every onStart.
   */
  private PlayerType playerType = PlayerType.STREAM;

  // Ringtone set receiver.
  private SetRingtoneReceiver ringtoneReceiver;

  // Offset added to list positions to get track indexes.
  private int listOffset;

  /**
   * Decides whether onCreate loads through the playlist manager, whether onRestart reloads or
   * re-expands, and whether onStop saves the playlist.
   */
  private boolean playlistExpandable;
  /**
   * When false, onCreateOptionsMenu removes the refresh item and leaves refreshItem null.
   */
  private boolean needRefreshAction;
  /**
   * Remembers that refresh progress should show although refreshItem does not exist yet;
   * onCreateOptionsMenu replays it, and it is saved across recreation.
   */
  private boolean refreshInProgress;
  /**
   * When set, the next updateList may start track 0 and then clears it; onCreate resets it to
   * false.
   */
  boolean pendingAutoPlay;
  private MenuItem refreshItem;

  // Set while the activity is retained across a configuration change.
  private boolean retainingConfig;

  // For keeping track of the list position through orientation changes.
  private Parcelable listState;

  // Theme id used for the action bar.
  int themeId = -1;
  static boolean debugMode = true;
  private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

  // Context menu settings.
  private boolean ringtoneEnabled = true;
  private boolean notificationEnabled = true;
  private boolean alarmEnabled = true;
  private boolean shareEnabled = true;
  /**
   * This flag alone controls the share item of the options menu; the flags above gate context-menu
   * entries in both onCreateContextMenu and onContextItemSelected.
   */
  private boolean shareMenuEnabled = true;

  // Toast reused for mode messages.
  private Toast toast = null;

  // Blinks the current time while paused.
  LoadingIndicator timeBlinker = new LoadingIndicator(new BlinkRunnable(this));

  // Runnable to update seek position.
  Runnable seekUpdater = new ProgressUpdater2(this);

  /**
   * Returns the "listening to" text for the given item.
   * 
   * @param currentItem
   *          the item to describe
   * @return the "listening to" text for the item
   */
  private String describeItem(AudioItem currentItem) {

    // Builds the title followed by the non-empty artist, album and getYear value (held in genre)
    // in parentheses, comma-separated; for example title T, no artist, album A and year Y give "T
    // (A, Y)", and with none of the three just "T".
    String description = "";

    if (currentItem != null) {
      String trackTitle = currentItem.getTitle();
      if (trackTitle != null && trackTitle.length() > 0) {
        description = trackTitle;

        String artist = currentItem.getArtist();
        String album = currentItem.getAlbum();
        String genre = currentItem.getYear();

        boolean haveArtist = artist != null && artist.length() > 0;
        boolean haveAlbum = album != null && album.length() > 0;
        boolean haveGenre = genre != null && genre.length() > 0;

        if (haveArtist || haveAlbum || haveGenre) {
          description += " (";
          if (haveArtist) {
            description += artist;
            if (haveAlbum) {
              description += ", " + album;
            }
            if (haveGenre) {
              description += ", " + genre;
            }
          } else if (haveAlbum) {
            description += album;
            if (haveGenre) {
              description += ", " + genre;
            }
          } else if (haveGenre) {
            description += genre;
          }
          description += ")";
        }

        // The URI is appended after a space only for items whose includeUriInShare is true.
        if (currentItem.includeUriInShare()) {
          if (description.length() > 0) {
            description += " ";
          }
          description += currentItem.getUri();
        }
      } else {
        // Without a title, the URI alone becomes the description and no artist, album or year is
        // added; a missing URI leaves it empty.
        String title = currentItem.getUri();
        if (title != null && title.length() > 0) {
          description = currentItem.getUri();
        }
      }
    }

    // An empty description stays empty, so callers can fall back to the app title.
    return description.length() == 0 ? "" : getString(R.string.listening_to, description);
  }

  /**
   * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
   * track is not a live stream, and that the device has a phone when the type is a ringtone; the
   * first failure shows a toast. location is a track index, already offset by listOffset. On
   * success SetRingtoneService receives the item, the playlist folder and the RingtoneManager
   * type, and its result broadcasts reach SetRingtoneReceiver.
   */
  private void setAsRingtone(int location, int ringtoneType) {
    String state = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(state)) {
      if (playlist == null) {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
            .show();
      } else {
        AudioItem selectedItem = null;
        if (playlist.isValidIndex(location)) {
          selectedItem = playlist.getItem(location);
        }

        if (selectedItem != null) {
          if (selectedItem.getTrackType().isLiveStream()) {
            Toast.makeText(
                this,
                getString(R.string.unable_to_set_live_stream,
                    getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG)
                .show();
          } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                Toast.LENGTH_LONG).show();
          } else {
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.SetRingtoneService.AUDIO_ITEM",
                selectedItem);
            intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.SetRingtoneService.AUDIO_FOLDER",
                playlist.getFolder());
            intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.SetRingtoneService.RINGTONE_TYPE",
                ringtoneType);
            startService(intent);
          }
        } else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item,
              Toast.LENGTH_LONG).show();
        }
      }
    } else {
      Toast.makeText(
          this,
          getString(R.string.unable_to_set_no_external_storage,
              getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Asks the playlist manager service to load the saved JSON playlist; loadAge goes out as the
   * maximum age in milliseconds, for example 24*60*60*1000 = 86,400,000 for one day. The outcome
   * arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and PlaylistManagerReceiver answers the
   * latter by calling expandPlaylist.
   */
  private void startPlaylistLoad(long loadAge) {
    Intent loadIntent = new Intent(
        "com.zallevik.freeapps.bestandroidquranforfree.Audio50548.PlaylistManager.action.LOAD", null, this,
        Audio50548_PlaylistManager.class);
    loadIntent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.FILENAME",
        "Audio50548_playlist.json");
    loadIntent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.MAX_AGE_MILLISECS",
        loadAge);
    startService(loadIntent);
  }

  /**
   * Shows the playlist in the list and restores the saved list position.
   * 
   * @param trackList
   */
  void updateList(ListView trackList) {
    // Creates the adapter on the first call and afterwards only swaps its playlist, so the list
    // keeps one PlaylistAdapter instance; a null list view makes the whole method do nothing.
    if (trackList != null) {
      if (getListAdapter() == null) {
        setListAdapter(new PlaylistAdapter(this, playlist,
            R.layout.audio_list_row_audio50548));
      } else {
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(playlist);
        }
      }

      // Restores the row and pixel offset written by saveListPosition; with no saved values, 0 and
      // 0 show the top of the list.
      SharedPreferences preferences = getPreferences(MODE_PRIVATE);
      if (preferences != null) {
        int index = preferences.getInt("listIndex", 0);
        int top = preferences.getInt("listTop", 0);

        getListView().setSelectionFromTop(index, top);
      }

      // After a refresh, start the first track if the service is waiting, or
      // is active on another playlist.
      if (pendingAutoPlay && (playlist != null) && (audioService != null)) {
        Playlist servicePlaylist = audioService.getPlaylist();
        boolean playlistPlaying = playlist.isSamePlaylist(servicePlaylist);

        // For example, a stopped service holding another playlist starts track 0 of this one,
        // while a stopped service already on this playlist is left alone.
        if (audioService.isIdle()
            || (audioService.isStopped() && !playlistPlaying)) {
          playTrack(0);
        }

        // Cleared even when nothing started, so auto-play is attempted at most once per request.
        pendingAutoPlay = false;
      }
    }
  }

  /**
   * Updates the UI to show the current playlist mode.
   * 
   * @param mode
   *          the PlaylistMode to use
   */
  void updateShuffleIndicator(PlaylistMode mode) {
    ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
    if (indicator != null) {
      // Any mode other than SHUFFLE shows the shuffle-off icon.
      switch (mode) {
      case SEQUENTIAL:
        indicator.setImageDrawable(getResources().getDrawable(
            R.drawable.ic_indicator_shuffle_off));
        break;
      case SHUFFLE:
        indicator.setImageDrawable(getResources().getDrawable(
            R.drawable.ic_indicator_shuffle_on));
        break;
      default:
        indicator.setImageDrawable(getResources().getDrawable(
            R.drawable.ic_indicator_shuffle_off));
        break;
      }
    }
  }

  /**
   * Sets the playlist ordering for tracks in this activity.
   * 
   * @param mode
   *          the playlist mode to use
   * @param message
   *          the toast message to show
   */
  private void setPlaylistMode(PlaylistMode mode, String message) {
    // The mode goes to the local playlist and to the service's playlist; the service playlist is
    // reshuffled only when hasSameOrder reports an order different from the local one, so the
    // shown list and the service keep one order, and it is always reshuffled when there is no
    // local playlist.
    if (playlist != null) {
      playlist.setPlaylistMode(mode);

      if (mode == PlaylistMode.SHUFFLE) {
        playlist.shuffle();
      }
    }

    Playlist servicePlaylist = null;
    if (audioService != null) {
      servicePlaylist = audioService.getPlaylist();
    }

    if (servicePlaylist != null) {
      servicePlaylist.setPlaylistMode(mode);

      if (mode == PlaylistMode.SHUFFLE) {
        if (playlist != null) {
          if (!servicePlaylist.hasSameOrder(playlist)) {
            servicePlaylist.shuffle();
          }
        } else {
          servicePlaylist.shuffle();
        }
      }
    }

    updateShuffleIndicator(mode);

    // Stored under PLAYLIST_MODE in the same preference file that getPlaylistMode reads, so the
    // choice survives restarts; commit writes synchronously.
    SharedPreferences preferences = getSharedPreferences(
        "com.zallevik.freeapps.bestandroidquranforfree.AudioActivity", MODE_PRIVATE);
    if (preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null) {
        editor.putString("PLAYLIST_MODE", mode.name());
        editor.commit();
      }
    }

    // Options-menu callers pass null and stay silent, while the toggle button passes a message.
    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  /**
   * Updates the UI to show the current repeat mode.
   * 
   * @param mode
   *          the RepeatMode to use
   */
  void updateRepeatIndicator(RepeatMode mode) {
    ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
    if (indicator != null) {
      switch (mode) {
      case OFF:
        indicator.setImageDrawable(getResources().getDrawable(
            R.drawable.ic_indicator_repeat_off));
        break;

      case ONE_TRACK:
        indicator.setImageDrawable(getResources().getDrawable(
            R.drawable.ic_indicator_repeat_one));
        break;

      case ALL_TRACKS:
        indicator.setImageDrawable(getResources().getDrawable(
            R.drawable.ic_indicator_repeat_all));
        break;

      default:
        indicator.setImageDrawable(getResources().getDrawable(
            R.drawable.ic_indicator_repeat_off));
        break;
      }
    }
  }

  /**
   * Sets the repeat mode for tracks in this activity.
   * 
   * @param mode
   *          the repeat mode to use
   * @param message
   *          the toast message to show
   */
  private void setRepeatMode(RepeatMode mode, String message) {
    // Unlike the playlist mode, the repeat mode is set on the service itself rather than on its
    // playlist, then on the local playlist; it is stored under REPEAT_MODE for getRepeatMode.
    if (audioService != null) {
      audioService.setRepeatMode(mode);
    }

    if (playlist != null) {
      playlist.setRepeatMode(mode);
    }

    updateRepeatIndicator(mode);

    SharedPreferences preferences = getSharedPreferences(
        "com.zallevik.freeapps.bestandroidquranforfree.AudioActivity", MODE_PRIVATE);
    if (preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }

    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  /**
   * Shows a toast with the given string.
   * 
   * @param message
   *          the string to show
   */
  private void showToast(String message) {
    if (message != null && message.length() > 0) {
      // An empty or null message shows nothing and does not create the Toast.
      if (toast == null) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null) {
        toast.setText(message);
        toast.show();
      }
    }
  }

  /**
   * Updates the play/pause controls visibility.
   * 
   * @param playing
   *          whether audio is playing
   */
  void updatePlayPauseButtons(boolean playing) {
    // Pause shows only while playing and the service is on this activity's playlist, so audio from
    // another playlist still shows the play button; exactly one of the two buttons is visible
    // whenever both views exist.
    boolean showPause = false;
    if (playing) {
      showPause = isPlayingPlaylist();
    }

    // The buttons are looked up lazily and cached in fields.
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      if (showPause) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }

    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      if (showPause) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }

  }

  /**
   * Returns whether the given uri has been saved in the audio cache.
   */
  boolean isCached(String uri) {
    // True only for a non-empty uri whose path from audioCacheService exists as a file, and false
    // whenever the cache service is not connected.
    return audioCacheService != null && uri != null && uri.length() > 0
        && new File(audioCacheService.getPath(uri)).exists();
  }

  /**
   * Marks the track as current, hands this playlist to the service and sends a play intent
   * carrying the index, binding first when unbound. Nothing is sent without a connected service.
   */
  private void playTrack(int position) {
    if (playlist != null) {
      playlist.setCurrentIndex(position);
    }

    // Relies on the adapter that updateList installs.
    AudioItem item = (AudioItem) getListAdapter().getItem(position);

    if (item != null && audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.applyPlaylist();
      audioService.setAutoPlay(false);

      Intent startIntent = new Intent(audioService.getPlayAction(), null,
          this, audioService.getClass());
      startIntent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.TRACK_INDEX", position);
      startService(startIntent);

      // Clearing the cached view makes the next updateSeekBar set the title from the service's
      // now-playing text.
      trackTitleView = null;

      // An unbound activity binds here, and bindRequested stops onStart from binding a second
      // time. An activity that is already bound refreshes the seek bar at once.
      if (!serviceBound) {
        bindRequested = true;
        bindService(startIntent, audioServiceConnection, BIND_AUTO_CREATE);
      } else {
        updateSeekBar();
      }
    }
  }

  private void setTimeTotal(String totalTime) {
    if (timeTotalView == null) {
      timeTotalView = (TextView) findViewById(R.id.time_total);
    }
    if (timeTotalView != null) {
      timeTotalView.setText(totalTime);
    }
  }

  /**
   * Returns a printable ringtone type for the given RingtoneManager ringtone
   * type.
   * 
   * @param ringtoneType
   *          the RingtoneManager ringtone type
   * @return the printable ringtone type
   */
  private String getRingtoneTypeName(int ringtoneType) {
    // Maps the three RingtoneManager types to display labels; any other type throws, and
    // setAsRingtone only receives these three.
    String typeName = null;
    switch (ringtoneType) {
    case RingtoneManager.TYPE_RINGTONE:
      typeName = getString(R.string.ringtone);
      break;

    case RingtoneManager.TYPE_NOTIFICATION:
      typeName = getString(R.string.notification_sound);
      break;

    case RingtoneManager.TYPE_ALARM:
      typeName = getString(R.string.alarm_sound);
      break;

    default:
      throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }

    return typeName;
  }

  /**
   * Sets the time string for the current stream time.
   * 
   * @param currentTime
   *          the current stream time
   */
  void setTimeCurrent(String currentTime) {
    if (timeCurrentView == null) {
      timeCurrentView = (TextView) findViewById(R.id.time_current);
    }
    if (timeCurrentView != null) {
      timeCurrentView.setText(currentTime);
    }
  }

  /**
   * Sets the track title view text to the given title.
   * 
   * @param title
   *          the title to use
   */
  final void setTrackTitle(final String title) {
    // statusText changes even when the view cannot be found, so onSaveInstanceState still saves
    // the latest title.
    statusText = title;

    if (trackTitleView == null) {
      trackTitleView = (TextView) findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(title);
    }
  }

  /**
   * Builds a playlist without setTracks, using the stored modes, publishes it as the manager's
   * static current playlist, and asks the manager service to fill it from the four track resource
   * arrays and save it to the JSON file afterwards. The filled playlist returns as
   * PLAYLIST_EXPANDED, whose handler hides the refresh progress shown here.
   */
  final void expandPlaylist() {
    Intent expandIntent = new Intent(
        "com.zallevik.freeapps.bestandroidquranforfree.Audio50548.PlaylistManager.action.EXPAND", null,
        getApplicationContext(), Audio50548_PlaylistManager.class);
    Playlist inProgressPlaylist = new PlaylistBuilder(this)
        .setId("Audio50548/playlist_406919_359128_50548").setLoadMode(
            PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
        .setRepeatMode(getRepeatMode()).setActivityClassName(getClass().getName()).build();
    if (inProgressPlaylist != null) {
      Audio50548_PlaylistManager.setCurrentPlaylist(inProgressPlaylist);

      expandIntent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.FILES_RES_ID",
          R.array.Audio50548_track_files);
      expandIntent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.TITLES_RES_ID",
          R.array.Audio50548_track_titles);
      expandIntent.putExtra(
          "com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
          R.array.Audio50548_track_descriptions);
      expandIntent.putExtra(
          "com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.TRACK_TYPES_RES_ID",
          R.array.Audio50548_track_types);
      expandIntent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.FILENAME",
          "Audio50548_playlist.json");
      expandIntent.putExtra(
          "com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

      this.startService(expandIntent);

      showRefreshProgress();
    } else {
      // When the builder yields null, no request is sent and the current list is shown again.
      Toast.makeText(this, R.string.unable_to_expand_playlist,
          Toast.LENGTH_LONG).show();

      updateList(getListView());
    }
  }

  /**
   * Reads REPEAT_MODE from the shared preferences, defaulting to OFF when the key is absent; the
   * playlist, service and OFF fallbacks apply only when no preferences object is returned.
   * RepeatMode.valueOf throws IllegalArgumentException for a stored name that is not a constant.
   */
  final RepeatMode getRepeatMode() {
    RepeatMode mode = null;

    SharedPreferences preferences = getSharedPreferences(
        "com.zallevik.freeapps.bestandroidquranforfree.AudioActivity", MODE_PRIVATE);
    if (preferences != null) {
      mode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE",
          RepeatMode.OFF.name()));
    }
    if (mode == null) {
      if (playlist != null) {
        mode = playlist.getRepeatMode();
      } else if (audioService != null) {
        mode = audioService.getRepeatMode();
      } else {
        mode = RepeatMode.OFF;
      }
    }

    return mode;
  }

  /**
   * Same lookup as getRepeatMode for PLAYLIST_MODE, defaulting to SEQUENTIAL when the key is
   * absent.
   */
  final PlaylistMode getPlaylistMode() {
    PlaylistMode mode = null;

    SharedPreferences preferences = getSharedPreferences(
        "com.zallevik.freeapps.bestandroidquranforfree.AudioActivity", MODE_PRIVATE);
    if (preferences != null) {
      mode = PlaylistMode.valueOf(preferences.getString("PLAYLIST_MODE",
          PlaylistMode.SEQUENTIAL.name()));
    }
    if (mode == null) {
      if (playlist != null) {
        mode = playlist.getPlaylistMode();
      } else if (audioService != null) {
        mode = audioService.getPlaylistMode();
      } else {
        mode = PlaylistMode.SEQUENTIAL;
      }
    }

    return mode;
  }

  /**
   * Stores the first visible row and its pixel offset from the list top, for example row 12
   * scrolled 40 px up gives 12 and -40, so updateList can restore the exact scroll. Also stores
   * the playlist's player state and current index when a playlist exists.
   */
  private void saveListPosition() {
    int index = getListView().getFirstVisiblePosition();
    View view = getListView().getChildAt(0);
    // An empty list has no child 0, so the offset falls back to 0.
    int top = view == null ? 0 : view.getTop();

    SharedPreferences preferences = getPreferences(MODE_PRIVATE);
    if (preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null) {
        editor.putInt("listIndex", index);
        editor.putInt("listTop", top);

        if (playlist != null) {
          PlayerState state = playlist.getPlayerState();
          editor.putString("playerState", state.name());

          int itemIndex = playlist.getCurrentIndex();
          editor.putInt("currentTrack", itemIndex);
        }

        editor.commit();
      }
    }
  }

  /**
   * True only when the service is bound and its playlist isSamePlaylist this activity's. A null
   * local playlist always gives false. onClick relies on audioService being non-null whenever this
   * returns true.
   */
  final boolean isPlayingPlaylist() {
    boolean isPlaying = false;

    if (audioService != null) {
      Playlist servicePlaylist = audioService.getPlaylist();
      if (playlist != null && playlist.isSamePlaylist(servicePlaylist)) {
        isPlaying = true;
      }
    }

    return isPlaying;
  }

  /**
   * Returns whether or not the current device has telephony support.
   * 
   * @return whether or not the current device has telephony support
   */
  private boolean hasTelephony() {
    // A missing TelephonyManager counts as having a phone, so only a device reporting
    // PHONE_TYPE_NONE is treated as phone-less.
    TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    boolean hasPhone = (manager == null)
        || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);

    return hasPhone;
  }

  /**
   * Builds the intent that shares what is currently playing.
   */
  private Intent createShareIntent() {
    // Prefers the service's now-playing text, ignoring the no-track placeholder, and adds the
    // service item's URI when it asks to be shared. Only when the service has no track is the
    // playlist's current item described instead; if the text is still empty, a listening-to line
    // naming the app is shared.
    String description = "";
    if (audioService != null && audioService.hasTrack()) {
      String nowPlaying = audioService.getNowPlayingText();
      if (nowPlaying != null && nowPlaying.length() > 0
          && !nowPlaying.equals(getString(R.string.no_track))) {
        description = getString(R.string.listening_to, nowPlaying);
      }

      AudioItem item = audioService.getCurrentItem();
      if (item != null && item.includeUriInShare()) {
        if (description.length() > 0) {
          description += " ";
        }
        description += item.getUri();
      }
    } else if (playlist != null && playlist.getCurrentIndex() != -1) {
      description = describeItem(playlist.getCurrentItem());
    }

    String text = description.length() == 0
        ? getString(R.string.listening_to, UiHelper.getAppTitle(this, themeId)) : description;

    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, text);
    return intent;
  }

  /**
   * Shows the progress in the refresh action, or remembers to show it once the
   * action exists.
   */
  private void showRefreshProgress() {
    // Before onCreateOptionsMenu has created refreshItem the request is only remembered;
    // onCreateOptionsMenu calls this again once the item exists, which shows the progress view and
    // clears the flag.
    if (refreshItem != null) {
      refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
      refreshInProgress = false;
    } else {
      refreshInProgress = true;
    }
  }

  /**
   * Also drops a remembered request, so a later menu build shows no progress.
   */
  final void hideRefreshProgress() {
    if (refreshItem != null) {
      refreshItem.setActionView(null);
    }
    refreshInProgress = false;
  }

  final void updateSeekBar() {
    // Looked up on every call because onStop clears the field.
    seekBar = (SeekBar) findViewById(R.id.seekbar);
    if (seekBar != null) {
      // Enabled only while the service plays this activity's playlist; otherwise disabled with its
      // progress left as is.
      if (audioService != null && isPlayingPlaylist()) {
        seekBar.setEnabled(true);

        if (audioService.hasTrack()) {
          // Max and progress both use the service's duration and position units, and TimeFormatter
          // turns them into text; a position or duration of -1 shows 0:00.
          seekBar.setMax(audioService.getDuration());

          if (trackTitleView == null) {
            setTrackTitle(audioService.getNowPlayingText());
          }

          int position = audioService.getPosition();
          if (position != -1) {
            seekBar.setProgress(position);
            setTimeCurrent(TimeFormatter.format(position));
          } else {
            seekBar.setProgress(0);
            setTimeCurrent("0:00");
          }

          int duration = audioService.getDuration();
          if (duration != -1) {
            setTimeTotal(TimeFormatter.format(duration));
          } else {
            setTimeTotal("0:00");
          }

          // seekUpdater is posted only while the service reports playing.
          if (audioService.isPlaying()) {
            seekBar.postDelayed(seekUpdater, 1000L);
          }
        } else {
          seekBar.setProgress(0);
        }

        // A new listener object is attached on every call.
        seekBar.setOnSeekBarChangeListener(new AudioPlayerSeekListener(this));
        updatePlayPauseButtons(audioService.isPlaying());
      } else {
        seekBar.setEnabled(false);
      }
    }
  }

  /**
   * The playlist travels through the manager's static current playlist, while the intent carries
   * only the file name; the PLAYLIST_SAVED reply needs no handling in the receiver.
   */
  final void savePlaylist() {
    Intent saveIntent = new Intent(
        "com.zallevik.freeapps.bestandroidquranforfree.Audio50548.PlaylistManager.action.SAVE", null, this,
        Audio50548_PlaylistManager.class);
    saveIntent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.FILENAME",
        "Audio50548_playlist.json");
    Audio50548_PlaylistManager.setCurrentPlaylist(playlist);
    startService(saveIntent);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    LifecycleTracker.onBackPressed(this);
    super.onBackPressed();
  }

  /**
   * Play, pause and stop act only with a connected service. Prev and next go through the service
   * when it is on this playlist, and otherwise just move the local current index and redraw the
   * list.
   */
  @Override
  public void onClick(View v) {
    if (v != null) {
      AudioService service = null;
      switch (v.getId()) {
      case R.id.play:
        service = audioService;
        if (service != null) {
          service.setPlaylist(playlist);
          service.applyPlaylist();

          Intent intent = new Intent(service.getPlayAction(), null,
              this, service.getClass());
          // Play starts from the playlist's current index, or 0 without a playlist.
          int trackIndex = 0;
          if (playlist != null) {
            trackIndex = playlist.getCurrentIndex();
          }
          intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.TRACK_INDEX", trackIndex);
          intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.PLAYER_TYPE", 0);
          startService(intent);

          Analytics.sendEvent("Audio", "Play", "Audio50548");
        }
        break;

      case R.id.pause:
        service = audioService;
        if (service != null) {
          Intent intent = new Intent(service.getPauseAction(), null, this,
              service.getClass());
          startService(intent);
        }
        break;

      case R.id.stop:
        service = audioService;
        if (service != null) {
          Intent intent = new Intent(service.getStopAction(), null, this,
              service.getClass());
          startService(intent);
        }
        break;

      case R.id.prev:
        if (isPlayingPlaylist()) {
          service = audioService;
          Intent intent = new Intent(service.getPreviousAction(), null,
              this, service.getClass());
          startService(intent);
        } else if (playlist != null) {
          playlist.moveToPrevious();
          BaseAdapter adapter = (BaseAdapter) getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
              .show();
        }
        break;

      case R.id.next:
        if (isPlayingPlaylist()) {
          service = audioService;
          Intent intent = new Intent(service.getNextAction(), null,
              this, service.getClass());
          startService(intent);
        } else if (playlist != null) {
          playlist.moveToNext(AdvanceReason.MANUAL);
          BaseAdapter adapter = (BaseAdapter) getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
              .show();
        }
        break;

      case R.id.indicator_shuffle_box:
        // Any mode other than SEQUENTIAL counts as on, so the toggle turns it to SEQUENTIAL.
        if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
          setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
        } else {
          setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
        }
        break;

      case R.id.indicator_repeat_box:
        RepeatMode repeatMode = getRepeatMode();
        // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
        switch (repeatMode) {
        case OFF:
          setRepeatMode(RepeatMode.ONE_TRACK,
              getString(R.string.repeating_current_song));
          break;

        case ONE_TRACK:
          setRepeatMode(RepeatMode.ALL_TRACKS,
              getString(R.string.repeating_all_songs));
          break;

        case ALL_TRACKS:
          setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
          break;

        default:
          break;
        }
        break;

      default:
        break;
      }
    }
  }

  /**
   * The item id is the list position and the group id picks the action; onCreateContextMenu in
   * this class adds only groups 1 to 4 and 6. Positions get listOffset added before use as track
   * indexes.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean handled = false;

    int position = item.getItemId();
    if (position != AdapterView.INVALID_POSITION) {
      position += listOffset;
      switch (item.getGroupId()) {
      case 1:
        if (ringtoneEnabled) {
          setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
        }
        break;

      case 2:
        if (notificationEnabled) {
          setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;

      case 3:
        if (alarmEnabled) {
          setAsRingtone(position, RingtoneManager.TYPE_ALARM);
        }
        break;

      case 4:
        if (shareEnabled) {
          Intent intent = null;
          if (playlist != null) {
            AudioItem selectedItem = playlist.getItem(position);
            if (selectedItem != null) {
              String description = describeItem(selectedItem);
              if (description.length() == 0) {
                description = getString(R.string.listening_to,
                    UiHelper.getAppTitle(this, themeId));
              }
              intent = new Intent(Intent.ACTION_SEND);
              intent.setType("text/plain");
              intent.putExtra(Intent.EXTRA_TEXT, description);

            } else {
              Toast.makeText(this, R.string.error_could_not_get_selected_item,
                  Toast.LENGTH_LONG).show();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                .show();
          }
          if (intent != null) {
            startActivity(intent);
          }
        }
        break;

      // Track info: the item is remembered and progress dialog 3 opens, and its onPrepareDialog
      // starts the actual lookup.
      case 6:
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(position);
          if (audioItem != null) {
            pendingTrackItem = audioItem;
            showDialog(3);
          }
        }
        break;

      // Cacheable items that are not live streams are downloaded, directly through the cache
      // service when connected or else by an intent that starts it; group 11 asks for playback
      // after the download (AUTOPLAY true), group 12 does not.
      case 11: // Stream
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(position);
          if (audioItem != null && audioItem.isCacheable()) {
            if (audioItem.getTrackType().isLiveStream()) {
              break;
            }

            if (audioCacheService != null) {
              audioCacheService.downloadItem(audioItem.getUri(), false, true);
            } else {
              Intent cacheIntent = new Intent(
                  "com.zallevik.freeapps.bestandroidquranforfree.AudioCache.action.DOWNLOAD", null,
                  getApplicationContext(), AudioCacheService.class);
              cacheIntent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.FROM_URI",
                  audioItem.getUri());
              cacheIntent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.AUTOPLAY", true);
              startService(cacheIntent);
            }
            Analytics.sendEvent("Audio", "Play", "Audio50548");
          }
        }
        break;

      case 12:
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(position);
          if (audioItem != null && audioItem.isCacheable()) {
            if (audioItem.getTrackType().isLiveStream()) {
              break;
            }

            if (audioCacheService != null) {
              audioCacheService.downloadItem(audioItem.getUri(), false, false);
            } else {
              Intent cacheIntent = new Intent(
                  "com.zallevik.freeapps.bestandroidquranforfree.AudioCache.action.DOWNLOAD", null,
                  getApplicationContext(), AudioCacheService.class);
              cacheIntent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.FROM_URI",
                  audioItem.getUri());
              cacheIntent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.AUTOPLAY", false);
              startService(cacheIntent);
            }
          }
        }
        break;

      // Cancelling needs a connected cache service; otherwise the choice does nothing.
      case 13:
        if (playlist != null) {
          if (audioCacheService != null) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
              audioCacheService.cancelDownload(audioItem.getUri());
            }
          }
        }
        break;

      // Groups 14 and 15 both play the chosen track.
      case 14:
        playTrack(position);
        Analytics.sendEvent("Audio", "Play", "Audio50548");
        break;

      case 15:
        playTrack(position);
        Analytics.sendEvent("Audio", "Play", "Audio50548");
        break;

      // Groups 16 and 17 pause or stop only when the service is on this playlist and the chosen
      // track is its current one.
      case 16:
        if (audioService != null && playlist != null) {
          Playlist servicePlaylist = audioService.getPlaylist();
          if (playlist.isSamePlaylist(servicePlaylist) && playlist.isCurrentIndex(position)) {
            audioService.applyPlaylist();
            audioService.setAutoPlay(false);

            Intent playIntent = new Intent(audioService.getPauseAction(), null,
                this, audioService.getClass());
            startService(playIntent);
          }
        }
        break;

      case 17:
        if (audioService != null && playlist != null) {
          Playlist servicePlaylist = audioService.getPlaylist();
          if (playlist.isSamePlaylist(servicePlaylist) && playlist.isCurrentIndex(position)) {
            audioService.applyPlaylist();
            audioService.setAutoPlay(false);

            Intent playIntent = new Intent(audioService.getStopAction(), null,
                this, audioService.getClass());
            startService(playIntent);
          }
        }
        break;

      // Restart from zero: for the playing track it seeks to 0 and clears its saved cache
      // progress; for any other track it only clears the saved progress, which needs the cache
      // service.
      case 18:
        if (audioService != null && playlist != null) {
          boolean needUpdate = false;
          Playlist servicePlaylist = audioService.getPlaylist();
          if (playlist.isSamePlaylist(servicePlaylist) && playlist.isCurrentIndex(position)) {
            audioService.applyPlaylist();
            audioService.setAutoPlay(false);

            audioService.seekTo(0);

            if (audioCacheService != null) {
              audioCacheService.setProgress(playlist.getItemKey(position), 0);
            }

            needUpdate = true;
          } else if (audioCacheService != null) {
            audioCacheService.setProgress(playlist.getItemKey(position), 0);
            needUpdate = true;
          }

          if (needUpdate) {
            BaseAdapter adapter = (BaseAdapter) getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
        break;

      case 19:
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(position);
          if (audioItem != null) {
            if (audioCacheService != null) {
              audioCacheService.deleteItem(audioItem.getUri());
            } else {
              Intent deleteIntent = new Intent(
                  "com.zallevik.freeapps.bestandroidquranforfree.AudioCache.action.DELETE",
                  null, getApplicationContext(), AudioCacheService.class);
              deleteIntent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.FROM_URI",
                  audioItem.getUri());
              startService(deleteIntent);
            }
          }
        }
        break;

      // Unknown groups return the superclass result at once; every known group reports handled
      // even when its action did nothing.
      default:
        return super.onContextItemSelected(item);
      }
      handled = true;
    } else {
      handled = super.onContextItemSelected(item);
    }

    return handled;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Inflates the controls, wires their clicks, sets up the action bar, restores track info and
    // refresh state, then either starts a playlist load through the manager or builds the playlist
    // from resources.
    super.onCreate(savedInstanceState);

    setContentView(R.layout.audio_list);

    // Inflate and show the playback controls.
    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    if (stub != null) {
      stub.setLayoutResource(R.layout.music_controls);
      // With NO_ID the inflated layout keeps its own root id.
      stub.setInflatedId(View.NO_ID);

      View inflated = stub.inflate();
      if (inflated == null) {
        stub.setVisibility(View.GONE);
      } else {

        TextView trackTitle = (TextView) inflated
            .findViewById(R.id.track_title);
        if (trackTitle != null) {
          try {

            trackTitle.setTextColor(Color.parseColor("#bebebe"));
          } catch (IllegalArgumentException e) {
            // Ignore this error.
          }
        }
      }
    }

    // Set up the Play/Pause buttons.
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

    ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
    if (prevButton != null) {
      prevButton.setOnClickListener(this);
    }

    ImageButton nextButton = (ImageButton) findViewById(R.id.next);
    if (nextButton != null) {
      nextButton.setOnClickListener(this);
    }

    View shuffleView = findViewById(R.id.indicator_shuffle_box);
    if (shuffleView != null) {
      shuffleView.setOnClickListener(this);
    }

    View repeatView = findViewById(R.id.indicator_repeat_box);
    if (repeatView != null) {
      repeatView.setOnClickListener(this);
    }

    Analytics.startSession(this);

    if (themeId == -1) {
      themeId = UiHelper.getThemeResId(this);
    }

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      UiHelper.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(
          this, "classic"));
      UiHelper.applyActionBarTheme(actionBar, themeId);
    }

    final ListView trackList = getListView();
    // Long-pressing a row opens onCreateContextMenu.
    registerForContextMenu(trackList);

    View frost = findViewById(R.id.background_frosting);
    if (frost != null) {
      frost.setBackgroundColor(0x7f333333);
    }

    boolean gettingTrackInfo = false;
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
      // A pending lookup or an open info dialog both count as getting track info, which changes
      // the maximum age of the load below.
      gettingTrackInfo = pendingTrackItem != null || showingTrackInfo;
      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState
          .getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState
          .getString("TrackInfoDescription");
      infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null) {
        setTrackTitle(statusText);
      }

      refreshInProgress = savedInstanceState
          .getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState
          .getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState
          .getBoolean("PlaylistIsExpandable");
    }

    pendingAutoPlay = false;

    // While the manager is already loading, no second load starts; the result reaches the receiver
    // registered in onStart.
    if (!Audio50548_PlaylistManager.isLoading(this)) {
      playlistExpandable = Playlist.isExpandable(this,
          R.array.Audio50548_track_types, R.array.Audio50548_track_files);
      if (playlistExpandable) {
        // Load the saved playlist; a copy up to a day old is accepted unless
        // track info is being shown.
        needRefreshAction = true;
        // Age 86,400,000 ms (one day) normally, and 0 while track info is involved.
        startPlaylistLoad(!showingTrackInfo && !gettingTrackInfo ? 24 * 60 * 60 * 1000L
            : 0L);
      } else {
        // A non-expandable playlist is built synchronously from the four resource arrays and shown
        // at once.
        playlist = new PlaylistBuilder(this)
            .setId("Audio50548/playlist_406919_359128_50548")
            .setTracks(
                this,
                R.array.Audio50548_track_files,
                R.array.Audio50548_track_titles,
                R.array.Audio50548_track_descriptions,
                R.array.Audio50548_track_types)
            .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
            .setRepeatMode(getRepeatMode()).setActivityClassName(getClass().getName()).build();
        updateList(trackList);
      }
    } else {
      // A fresh start still computes expandability; after recreation the restored values stand.
      if (savedInstanceState == null) {
        playlistExpandable = Playlist.isExpandable(this,
            R.array.Audio50548_track_types, R.array.Audio50548_track_files);
        needRefreshAction = playlistExpandable;
      }

      if (Audio50548_PlaylistManager.isExpanding(this)) {
        showRefreshProgress();
      }
    }

    // Volume keys control the music stream.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    LifecycleTracker.onCreate(this);
    AppInitializer.initialize(this);

    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
        .getDefaultDisplay();
    if (display != null) {
      displayRotation = display.getRotation();
    }
  }

  /**
   * Item ids carry the list position and group ids the action, which onContextItemSelected reads
   * back.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v,
      ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);

    // The cast assumes the menu comes from the list registered in onCreate.
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    int trackIndex = info.position + listOffset;
    if (playlist != null && playlist.isValidIndex(trackIndex)) {
      AudioItem item = playlist.getItem(trackIndex);

      if (item != null) {
        menu.setHeaderTitle(item.getTitle());

        // Track info is offered only when the item exists; otherwise the header falls back to a
        // generic title.
        menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }

      // The ringtone entry is hidden on phone-less devices, matching the check in setAsRingtone.
      if (ringtoneEnabled && hasTelephony()) {
        menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
      }
      if (notificationEnabled) {
        menu.add(2, info.position, 0,
            R.string.audio_context_menu_notification_sound);
      }
      if (alarmEnabled) {
        menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (shareEnabled) {
        menu.add(4, info.position, 0, R.string.audio_context_menu_share);
      }
    }
  }

  /**
   * Managed dialogs are created once per id and refilled by onPrepareDialog each time they are
   * shown.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {
    case UiHelper.ABOUT_DIALOG:
      dialog = AboutDialogHelper.createAboutDialog(this);
      break;

    case 2:
      LayoutInflater inflater = LayoutInflater.from(this);
      // Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach its children.
      trackInfoView = inflater.inflate(R.layout.audio_track_info,
          null);
      dialog = new AlertDialog.Builder(Audio50548.this)
          .setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
          .setPositiveButton(android.R.string.ok,
              new DialogClickListener(this))
          .setOnCancelListener(new DialogCancelListener(this)).create();
      break;

    case 3:
      ProgressDialog progressDialog = new ProgressDialog(Audio50548.this);
      progressDialog.setMessage(getString(R.string.getting_track_info));
      progressDialog.setIndeterminate(true);
      progressDialog.setOnCancelListener(new TrackInfoCancelListener(this));

      dialog = progressDialog;
      break;

    default:
      dialog = super.onCreateDialog(id);
      break;
    }
    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);

    if (shareMenuEnabled) {
      MenuItem item = menu.findItem(R.id.share);
      if (item != null) {
        ShareActionProvider actionProvider = (ShareActionProvider) item
            .getActionProvider();
        // The share intent is built when the menu is created, so it reflects what was playing at
        // that moment.
        actionProvider.setShareHistoryFileName("share_history.xml");
        actionProvider.setShareIntent(createShareIntent());
      }
    } else {
      menu.removeItem(R.id.share);
    }

    UiHelper.addCommonMenuItems(inflater, menu);

    // refreshItem is set before showRefreshProgress so a remembered request shows now.
    if (needRefreshAction) {
      refreshItem = menu.findItem(R.id.refresh);
      if (refreshInProgress) {
        showRefreshProgress();
      }
    } else {
      refreshItem = null;

      menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy() {
    LifecycleTracker.onDestroy(this);
    super.onDestroy();

    // A running info lookup is cancelled, and references to the service, pending item and album
    // art images are dropped.
    if (infoTask != null) {
      infoTask.cancel(true);
      infoTask = null;
    }

    pendingTrackItem = null;
    audioService = null;

    if (albumArtView != null) {
      albumArtView.setImageDrawable(null);
      albumArtView.setBackgroundDrawable(null);
      albumArtView = null;
    }
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    // Track indexes below zero after the offset are ignored, but the superclass still gets the
    // click.
    int trackIndex = position + listOffset;
    if (trackIndex >= 0) {
      playTrack(trackIndex);
      Analytics.sendEvent("Audio", "Play", "Audio50548");
    }
    super.onListItemClick(l, v, position, id);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // handled stays false for the shuffle items, and for repeat items without a playlist, so those
    // also go to UiHelper and the superclass.
    boolean handled = false;
    switch (item.getItemId()) {

    case R.id.stop:
      if (audioService != null) {
        Intent stopIntent = new Intent(audioService.getStopAction(), null,
            this, audioService.getClass());
        startService(stopIntent);
      }
      handled = true;
      break;

    case R.id.refresh:
      // The list position is saved first so updateList can restore it when the expanded playlist
      // arrives.
      saveListPosition();
      expandPlaylist();

      Analytics.sendEvent("Audio", "Refresh", "Audio50548");
      Analytics.sendEventToCustomTracker("Audio", "Refresh", null);
      handled = true;
      break;

    case R.id.share:
      Intent shareIntent = createShareIntent();
      startActivity(shareIntent);
      handled = true;
      break;

    case R.id.shuffle_mode_on:
      setPlaylistMode(PlaylistMode.SHUFFLE, null);
      break;

    case R.id.shuffle_mode_off:
      setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
      break;

    // Repeat changes from the menu need a playlist, unlike the toggle button.
    case R.id.repeat_mode_off:
      if (playlist != null) {
        setRepeatMode(RepeatMode.OFF, null);
        handled = true;
      }
      break;

    case R.id.repeat_mode_single:
      if (playlist != null) {
        setRepeatMode(RepeatMode.ONE_TRACK, null);
        handled = true;
      }
      break;

    case R.id.repeat_mode_all:
      if (playlist != null) {
        setRepeatMode(RepeatMode.ALL_TRACKS, null);
        handled = true;
      }
      break;

    case R.id.goto_current_track:
      // Always answers that there is no current track.
      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
          .show();
      handled = true;
      break;

    default:
      break;
    }
    return handled || UiHelper.handleCommonMenuItem(this, item) || super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    LifecycleTracker.beforePause();
    LifecycleTracker.onPause(this);
    super.onPause();

    // Position and player state are saved on every pause, which updateList later reads.
    saveListPosition();

    retainingConfig = false;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    // Dialog 2 is filled from the stored track info fields; dialog 3 starts the lookup whose
    // callback gets the item.
    super.onPrepareDialog(id, dialog);

    if (id == 2) {
      // Each field shows its heading, line and text only when non-empty; for example a track with
      // an artist but no album shows only the artist section.
      if (showingTrackInfo && trackInfoView != null) {
        TextView titleText = (TextView) trackInfoView
            .findViewById(R.id.title_text);
        if (titleText != null) {
          if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
            titleText.setText(trackInfoTitle);
          } else {
            titleText.setText(getString(R.string.track_has_no_title));
          }
        }

        View artistHeaderView = trackInfoView
            .findViewById(R.id.artist_heading);
        View artistLine = trackInfoView.findViewById(R.id.artist_line);
        TextView artistText = (TextView) trackInfoView
            .findViewById(R.id.artist_text);
        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
          if (artistHeaderView != null) {
            artistHeaderView.setVisibility(View.VISIBLE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.VISIBLE);
          }
          if (artistText != null) {
            artistText.setText(trackInfoArtist);
            artistText.setVisibility(View.VISIBLE);
          }
        } else {
          if (artistHeaderView != null) {
            artistHeaderView.setVisibility(View.GONE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.GONE);
          }
          if (artistText != null) {
            artistText.setVisibility(View.GONE);
          }
        }

        View albumHeaderView = trackInfoView.findViewById(R.id.album_heading);
        View albumLine = trackInfoView.findViewById(R.id.album_line);
        TextView albumText = (TextView) trackInfoView
            .findViewById(R.id.album_text);
        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
          if (albumHeaderView != null) {
            albumHeaderView.setVisibility(View.VISIBLE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.VISIBLE);
          }
          if (albumText != null) {
            albumText.setText(trackInfoAlbum);
            albumText.setVisibility(View.VISIBLE);
          }
        } else {
          if (albumHeaderView != null) {
            albumHeaderView.setVisibility(View.GONE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.GONE);
          }
          if (albumText != null) {
            albumText.setVisibility(View.GONE);
          }
        }

        View yearHeaderView = trackInfoView.findViewById(R.id.year_heading);
        View yearLine = trackInfoView.findViewById(R.id.year_line);
        TextView yearText = (TextView) trackInfoView
            .findViewById(R.id.year_text);
        if (trackInfoYear != null && trackInfoYear.length() > 0) {
          if (yearHeaderView != null) {
            yearHeaderView.setVisibility(View.VISIBLE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.VISIBLE);
          }
          if (yearText != null) {
            yearText.setText(trackInfoYear);
            yearText.setVisibility(View.VISIBLE);
          }
        } else {
          if (yearHeaderView != null) {
            yearHeaderView.setVisibility(View.GONE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.GONE);
          }
          if (yearText != null) {
            yearText.setVisibility(View.GONE);
          }
        }

        View shoutcastHeaderView = trackInfoView
            .findViewById(R.id.shoutcast_heading);
        View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastText = (TextView) trackInfoView
            .findViewById(R.id.shoutcast_text);
        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
          if (shoutcastHeaderView != null) {
            shoutcastHeaderView.setVisibility(View.VISIBLE);
          }
          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.VISIBLE);
          }
          if (shoutcastText != null) {
            shoutcastText.setText(trackInfoShoutcast);
            shoutcastText.setVisibility(View.VISIBLE);
          }
        } else {
          if (shoutcastHeaderView != null) {
            shoutcastHeaderView.setVisibility(View.GONE);
          }
          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.GONE);
          }
          if (shoutcastText != null) {
            shoutcastText.setVisibility(View.GONE);
          }
        }

        View descriptionHeaderView = trackInfoView
            .findViewById(R.id.description_heading);
        View descriptionLine = trackInfoView
            .findViewById(R.id.description_line);
        TextView descriptionText = (TextView) trackInfoView
            .findViewById(R.id.description_text);
        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
          if (descriptionHeaderView != null) {
            descriptionHeaderView.setVisibility(View.VISIBLE);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.VISIBLE);
          }
          if (descriptionText != null) {
            descriptionText.setText(trackInfoDescription);
            descriptionText.setVisibility(View.VISIBLE);

            // The scroll is posted so it runs after the new text is laid out.
            ScrollView dialogScroller = (ScrollView) trackInfoView
                .findViewById(R.id.scrollview);
            if (dialogScroller != null) {
              dialogScroller.post(new ScrollToPositionRunnable2(this,
                  dialogScroller));
            }
          }
        } else {
          if (descriptionHeaderView != null) {
            descriptionHeaderView.setVisibility(View.GONE);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.GONE);
          }
          if (descriptionText != null) {
            descriptionText.setVisibility(View.GONE);
          }
        }
      }
    } else if (id == 3) {
      AudioItem item = pendingTrackItem;
      if (item != null) {
        // Live streams use StreamInfoLoader on the URI, assets read metadata from an opened asset
        // descriptor, and other items use RemoteInfoTask; each task goes into infoTask so
        // onDestroy can cancel it.
        if (item.getTrackType().isLiveStream()) {
          pendingTrackItem = item;

          AudioPlayerMetadataCallback callback = new AudioPlayerMetadataCallback(
              this, item);

          StreamInfoLoader streamTask = new StreamInfoLoader(callback);
          infoTask = streamTask;
          streamTask.execute(item.getUri());
        } else {
          pendingTrackItem = item;

          AudioPlayerTrackInfoCallback callback = new AudioPlayerTrackInfoCallback(this, item);
          if (item.isAsset()) {
            MetadataLoaderTask loaderTask = new MetadataLoaderTask(callback);
            infoTask = loaderTask;

            String file = null;
            try {
              file = item.getUri();
              String audioFolder = playlist != null ? playlist.getFolder() : null;
              if (audioFolder != null && !"".equals(audioFolder)) {
                // Asset paths are relative to the playlist folder. For example, folder "audio" and
                // uri "a.mp3" open "audio/a.mp3", and an empty folder opens the uri as it is. A
                // playlist still loading after a restart has no folder yet.
                file = audioFolder + "/" + file;
              }
              // openFd throws IOException when the asset cannot be opened.
              loaderTask.execute(getAssets().openFd(file));
            } catch (IOException e) {
              e.printStackTrace();

              // On failure the task and pending item are cleared and a fallback runnable for the
              // item is posted.
              infoTask = null;
              pendingTrackItem = null;
              if (uiHandler != null) {
                uiHandler.post(new TrackInfoFallbackTask(this, item));
              }
            }
          } else {
            RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
            infoTask = remoteTask;
            remoteTask.execute(item.getUri());
          }
        }
      } else {
        // A null pending item posts an error toast and sends an analytics event.
        if (uiHandler != null) {
          uiHandler.post(new TrackInfoErrorToast(this));
        }

        Analytics.sendEventToCustomTracker("Audio", "Show Track Info",
            "Error (AudioItem null)");
      }
    } else if (id == UiHelper.ABOUT_DIALOG) {
      AboutDialogHelper.updateAnalyticsNotice(dialog);
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Checks the submenu entries matching the stored modes each time the menu is about to open.
    MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);
    if (shuffleMode != null) {
      SubMenu subMenu = shuffleMode.getSubMenu();
      if (subMenu != null) {
        int id = R.id.shuffle_mode_on;
        if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
          id = R.id.shuffle_mode_off;
        }
        MenuItem item = subMenu.findItem(id);
        if (item != null) {
          item.setChecked(true);
        }
      }
    }

    MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
    if (repeatMode != null) {
      SubMenu subMenu = repeatMode.getSubMenu();
      if (subMenu != null) {
        int id = R.id.repeat_mode_off;
        RepeatMode mode = getRepeatMode();
        switch (mode) {
        case OFF:
          id = R.id.repeat_mode_off;
          break;
        case ONE_TRACK:
          id = R.id.repeat_mode_single;
          break;
        case ALL_TRACKS:
          id = R.id.repeat_mode_all;
          break;
        default:
          id = R.id.repeat_mode_off;
          break;
        }

        MenuItem item = subMenu.findItem(id);
        if (item != null) {
          item.setChecked(true);
        }
      }
    }

    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // Only expandable playlists are refreshed: an EXPANDED status expands again from resources,
    // and a SAVED status reloads the saved file with a one-day maximum age.
    if (playlistExpandable) {
      LifecycleTracker.onRestart();
      PlaylistStatus status = Audio50548_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        startPlaylistLoad(24 * 60 * 60 * 1000L);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);

    listState = savedInstanceState.getParcelable("listState");
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Applied here and cleared, so the saved list state is used once.
    if (listState != null) {
      getListView().onRestoreInstanceState(listState);
      listState = null;
    }

    LifecycleTracker.onResume(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
    retainingConfig = true;

    return super.onRetainNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // The list state is also kept in the field.
    listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", listState);

    // Saved only while pending, so its absence on restore means no lookup was running.
    if (pendingTrackItem != null) {
      outState.putParcelable("GettingTrackInfo", pendingTrackItem);
    }
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    // The scroll offset is written only while the dialog view exists; otherwise onCreate reads 0.
    if (showingTrackInfo && trackInfoView != null) {
      View scroller = trackInfoView.findViewById(R.id.scrollview);
      if (scroller != null) {
        infoScrollY = scroller.getScrollY();
        outState.putInt("TrackInfoScrollY", infoScrollY);
      }
    }

    outState.putString("TrackInfoTitle", trackInfoTitle);
    outState.putString("TrackInfoAlbum", trackInfoAlbum);
    outState.putString("TrackInfoArtist", trackInfoArtist);
    outState.putString("TrackInfoYear", trackInfoYear);
    outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    outState.putString("TrackInfoDescription", trackInfoDescription);

    outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
    outState.putBoolean("NeedRefreshAction", needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

    outState.putString("StatusText", statusText);
  }

  @Override
  protected void onStart() {
    // Binds the playback service when no bind is outstanding, registers the three receivers that
    // are not already registered, and refreshes the seek bar; onStop undoes each step.
    super.onStart();
    LifecycleTracker.onStart(this);

    UiHelper.refreshActionBar(getSupportActionBar(), themeId);

    playerType = PodcastPreferences.getPlayerType(this);

    boolean shouldBind = !serviceBound && !bindRequested;
    if (shouldBind) {
      bindRequested = true;
      // BIND_AUTO_CREATE creates the service if it is not running.
      Intent startIntent = new Intent("com.zallevik.freeapps.bestandroidquranforfree.audio.action.START", null,
          this, AudioService.class);
      startIntent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.PLAYER_TYPE", 0);
      bindService(startIntent, audioServiceConnection, BIND_AUTO_CREATE);
    }

    // Receivers are created lazily and nulled in onStop, so each start registers new ones.
    if (audioServiceReceiver == null) {
      IntentFilter filter = new IntentFilter(
          "com.zallevik.freeapps.bestandroidquranforfree.broadcast.STATE_CHANGED");
      filter.addAction("com.zallevik.freeapps.bestandroidquranforfree.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.zallevik.freeapps.bestandroidquranforfree.broadcast.POSITION_CHANGED");
      filter.addAction("com.zallevik.freeapps.bestandroidquranforfree.broadcast.TRACK_CHANGED");
      filter.addAction("com.zallevik.freeapps.bestandroidquranforfree.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, filter);
      }
    }

    if (ringtoneReceiver == null) {
      IntentFilter filter = new IntentFilter(
          "com.zallevik.freeapps.bestandroidquranforfree.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.zallevik.freeapps.bestandroidquranforfree.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new SetRingtoneReceiver(this);
      if (ringtoneReceiver != null) {
        registerReceiver(ringtoneReceiver, filter);
      }
    }

    if (playlistManagerReceiver == null) {
      IntentFilter filter = new IntentFilter(
          "com.zallevik.freeapps.bestandroidquranforfree.Audio50548.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter
          .addAction("com.zallevik.freeapps.bestandroidquranforfree.Audio50548.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction(
          "com.zallevik.freeapps.bestandroidquranforfree.Audio50548.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter
          .addAction("com.zallevik.freeapps.bestandroidquranforfree.Audio50548.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.zallevik.freeapps.bestandroidquranforfree.Audio50548.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null) {
        registerReceiver(playlistManagerReceiver, filter);
      }
    }

    updateSeekBar();

    Analytics.trackActivityView(this, "Audio");
  }

  @Override
  protected void onStop() {
    super.onStop();

    // Expandable playlists are saved unless the manager is already saving.
    if (playlistExpandable && !Audio50548_PlaylistManager.isSaving(this)) {
      savePlaylist();
    }

    if (cacheTask != null) {
      cacheTask.cancel(true);
      cacheTask = null;
    }

    // Both flags reset only after an established binding; a bind still pending keeps bindRequested
    // set.
    if (serviceBound) {
      unbindService(audioServiceConnection);
      serviceBound = false;
      bindRequested = false;
    }

    if (audioServiceReceiver != null) {
      unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }

    if (ringtoneReceiver != null) {
      unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }

    if (playlistManagerReceiver != null) {
      unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }

    // View references are dropped so the next start looks them up again.
    trackTitleView = null;
    seekBar = null;
    hideRefreshProgress();

    LifecycleTracker.onStop();

    Analytics.onActivityStop(this);
  }

  @Override
  protected void onUserLeaveHint() {
  }

}
