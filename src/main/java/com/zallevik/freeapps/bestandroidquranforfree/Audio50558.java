/*
 * Player screen for one fixed playlist: a track list above play, pause, previous, next, shuffle
 * and repeat controls, with a seek bar and time labels. An expandable playlist is loaded or
 * expanded by Audio50558_PlaylistManager, whose answers come through the playlist receiver; any
 * other playlist is built straight from resource arrays. Playback runs in AudioService, which the
 * activity binds in onStart and drives with action intents. The service's broadcasts update the
 * views through the audio service receiver. Shuffle and repeat choices persist in shared
 * preferences and are mirrored onto both the activity's playlist and the service's.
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

public class Audio50558 extends SherlockListActivity implements View.OnClickListener {

  /**
   * onPrepareDialog reads these for dialog 2, and they are saved and restored with the instance
   * state.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * True while the track info dialog is up. It gates filling that dialog and saving its scroll
   * offset.
   */
  boolean showingTrackInfo;
  /**
   * The item whose info is being fetched. It is set from the context menu, saved across
   * recreation, and cleared when opening its asset fails.
   */
  AudioItem pendingTrackInfoItem;
  /**
   * The running info loader, kept so onDestroy can cancel it.
   */
  TrackInfoTask trackInfoTask;
  /**
   * Scroll offset of the track info text, saved in onSaveInstanceState and read back in onCreate.
   */
  int trackInfoScrollY;
  /**
   * -1 means not yet resolved. onCreate fills it from UiHelper, and it is reused for the action
   * bar and for the app title in share text.
   */
  int themeResId = -1;
  /**
   * The playlist shown in the list. It stays null until it is built in onCreate or delivered by
   * the playlist manager, so most methods check it first.
   */
  Playlist playlist;

  private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
  static boolean debugMode = true;

  /**
   * Set when the system asks for a retained non-configuration instance, and cleared in onPause.
   */
  private boolean configChangePending;

  /**
   * Saved list scroll state, applied once in onResume and then dropped.
   */
  private Parcelable listState;
  /**
   * True when refresh progress was requested before the refresh menu item existed;
   * onCreateOptionsMenu then shows it.
   */
  private boolean refreshInProgress;
  /**
   * Whether the options menu keeps its refresh item. onCreate sets it only for expandable
   * playlists.
   */
  private boolean needRefreshAction;
  private MenuItem refreshMenuItem;
  private boolean playlistIsExpandable;
  /**
   * When set, refreshList starts track 0 if the service is idle, or stopped on a different
   * playlist, and then clears the flag.
   */
  boolean pendingAutoPlay;
  /**
   * Added to each list row position to get the playlist index, in row clicks and in both context
   * menu methods.
   */
  private int playlistOffset;
  TextView currentTimeView;
  private TextView totalTimeView;
  private View trackInfoView;
  SeekBar seekBar;
  private TextView trackTitleView;
  private ImageView backgroundView;
  /**
   * Last text sent to the status line, kept even when the view is missing. Receivers compare it
   * with the no-track string, and it is saved across recreation.
   */
  String statusText;

  private ImageButton playButton;
  private ImageButton pauseButton;

  /**
   * The three receivers are created and registered in onStart and unregistered and nulled in
   * onStop, so a null field means the receiver is not registered.
   */
  private Audio50558$AudioServiceReceiver audioServiceReceiver;
  private Audio50558$SetRingtoneReceiver setRingtoneReceiver;
  private Audio50558$PlaylistManagerReceiver playlistManagerReceiver;
  private PlayerType playbackType = PlayerType.STREAM;
  private Toast toast = null;
  AudioService audioService;
  AudioCacheService audioCacheService;
  /**
   * Cleared in onStop after unbinding. While it is false, playTrack binds the service itself.
   */
  boolean cacheServiceBound;
  boolean serviceBound = false;
  /**
   * Guards against a second bindService call while a bind is still pending. onStop resets it
   * together with serviceBound.
   */
  private boolean serviceBindRequested = false;
  /**
   * These flags decide both which context menu entries are added and whether a chosen entry acts.
   */
  private boolean ringtoneEnabled = true;
  private boolean notificationEnabled = true;
  private boolean alarmEnabled = true;
  private boolean shareEnabled = true;
  private boolean shareMenuEnabled = true;
  boolean blinkVisible = false;
  private Audio50556CacheSyncTask cacheTask;
  /**
   * Created with the activity, so it posts to the thread the activity was constructed on.
   * onPrepareDialog uses it for the error runnables.
   */
  private final Handler handler = new Handler();
  private int lastRotation = -1;
  private ServiceConnection playerConnection = new Audio50556PlaybackConnection(this);
  private ServiceConnection cacheConnection = new Audio50556CacheConnection(this);
  LoadingIndicator timeBlinker = new LoadingIndicator(new Audio50556BlinkRunnable(this));
  /**
   * updateSeekBar posts this on the seek bar with a one-second delay while the service is playing.
   */
  Runnable progressRunnable = new Audio50556ProgressRunnable(this);

  /**
   * Builds the "listening to" share text for one item. For example, title "T", artist "A" and year
   * "Y" with no album gives "T (A, Y)". If the item allows it, the URI is appended after a space.
   * An empty title falls back to the bare URI, and then to an empty string, which is returned
   * unwrapped.
   */
  private String getShareText(final AudioItem item)
  {
    String itemTitle = "";
    if (item != null)
    {
      itemTitle = item.getTitle();
      if (itemTitle != null && itemTitle.length() > 0)
      {
        boolean hasArtist = false;
        boolean hasAlbum = false;
        boolean hasYear = false;
        final String artist = item.getArtist();
        if (artist != null && artist.length() > 0)
        {
          hasArtist = true;
        }
        final String album = item.getAlbum();
        if (album != null && album.length() > 0)
        {
          hasAlbum = true;
        }
        final String year = item.getYear();
        if (year != null && year.length() > 0)
        {
          hasYear = true;
        }
        // Example: title T with only a year Y gives T (Y), and with only an album B and a year Y
        // it gives T (B, Y).
        if (hasArtist || hasAlbum || hasYear)
        {
          itemTitle = itemTitle + " (";
          if (hasArtist)
          {
            itemTitle = itemTitle + artist;
            if (hasAlbum)
            {
              itemTitle = itemTitle + ", " + album;
            }
            if (hasYear)
            {
              itemTitle = itemTitle + ", " + year;
            }
          }
          else if (hasAlbum)
          {
            itemTitle = itemTitle + album;
            if (hasYear)
            {
              itemTitle = itemTitle + ", " + year;
            }
          }
          else if (hasYear)
          {
            itemTitle = itemTitle + year;
          }
          itemTitle = itemTitle + ")";
        }
        if (item.includeUriInShare())
        {
          if (itemTitle.length() > 0)
          {
            itemTitle = itemTitle + " ";
          }
          itemTitle = itemTitle + item.getUri();
        }
      }
      else
      {
        // With no title the URI stands in, and a null or empty URI becomes the empty string.
        itemTitle = item.getUri();
        if (itemTitle != null && itemTitle.length() > 0)
        {
          itemTitle = item.getUri();
        }
        else
        {
          itemTitle = "";
        }
      }
    }
    return itemTitle.length() == 0 ? "" : this.getString(R.string.listening_to, itemTitle);
  }

  /**
   * Stores the text before touching the view, so statusText stays current even when the title view
   * is missing. The view is looked up lazily and is found again after playTrack or onStop clears
   * it.
   */
  final void setStatusText(final String title)
  {
    statusText = title;
    if (trackTitleView == null)
    {
      trackTitleView = (TextView)findViewById(R.id.track_title);
    }
    if (trackTitleView != null)
    {
      trackTitleView.setText(title);
    }
  }

  /**
   * ringtoneType is a RingtoneManager type: ringtone, notification or alarm. Mounted
   * external storage and a valid position are required. Live streams are refused, and so are
   * ringtones on devices without telephony. The copy itself runs in SetRingtoneService, which
   * answers with broadcasts.
   */
  private void setAsRingtone(final int position, final int ringtoneType)
  {
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
    {
      AudioItem audioItem = null;
      if (playlist != null)
      {
        // An out-of-range position leaves audioItem null, which shows the could-not-get-item
        // toast.
        if (playlist.isValidIndex(position))
        {
          audioItem = playlist.getItem(position);
        }
        if (audioItem != null)
        {
          if (audioItem.getTrackType().isLiveStream())
          {
            Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
          }
          else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
          {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
          }
          else
          {
            // The service gets the item, the playlist's folder and the type. It reports back
            // through the RINGTONE_SET and ERROR broadcasts that SetRingtoneReceiver listens for.
            final Intent ringtoneService = new Intent(this, SetRingtoneService.class);
            ringtoneService.putExtra("com.zallevik.freeapps.bestandroidquranforfree.SetRingtoneService.AUDIO_ITEM", audioItem);
            ringtoneService.putExtra("com.zallevik.freeapps.bestandroidquranforfree.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
            ringtoneService.putExtra("com.zallevik.freeapps.bestandroidquranforfree.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
            this.startService(ringtoneService);
          }
        }
        else
        {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    }
    else
    {
      Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Only the ringtone, notification and alarm types are accepted; any other value throws
   * IllegalArgumentException.
   */
  private String getRingtoneTypeName(final int type)
  {
    switch (type)
    {
      case RingtoneManager.TYPE_RINGTONE:
      {
        return getString(R.string.ringtone);
      }
      case RingtoneManager.TYPE_NOTIFICATION:
      {
        return getString(R.string.notification_sound);
      }
      case RingtoneManager.TYPE_ALARM:
      {
        return getString(R.string.alarm_sound);
      }
      default:
      {
        throw new IllegalArgumentException("Invalid type: " + type);
      }
    }
  }

  /**
   * Starts the manager's LOAD action for the JSON playlist file, passing maxAgeMillis as the
   * maximum-age extra. Callers pass 86400000, which is one day, or 0 when track info is showing or
   * being restored. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED at the playlist
   * receiver.
   */
  private void loadPlaylist(final long maxAgeMillis)
  {
    final Intent managerService = new Intent("com.zallevik.freeapps.bestandroidquranforfree.Audio50558.PlaylistManager.action.LOAD",
      null, this, Audio50558_PlaylistManager.class);
    managerService.putExtra("com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.FILENAME", "Audio50558_playlist.json");
    managerService.putExtra("com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    startService(managerService);
  }

  /**
   * Builds the adapter on first use and afterwards only swaps its playlist. It then scrolls to the
   * row and offset that saveListPosition stored in this activity's own preferences, each
   * defaulting to 0. A null list view skips everything, including the pending auto-play.
   */
  void refreshList(final ListView listView)
  {
    if (listView != null)
    {
      if (getListAdapter() == null)
      {
        setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio50558));
      }
      else
      {
        final PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
        if (playlistAdapter != null)
        {
          playlistAdapter.setPlaylist(playlist);
        }
      }
      final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null)
      {
        final int listIndex = prefs.getInt("listIndex", 0);
        final int listTop = prefs.getInt("listTop", 0);
        getListView().setSelectionFromTop(listIndex, listTop);
      }
      if (pendingAutoPlay && playlist != null && audioService != null)
      {
        final boolean isFromPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
        // Auto-play starts track 0 only when the service is idle, or stopped on some other
        // playlist. The flag is cleared either way, so it fires at most once per setting.
        if (audioService.isIdle() || (audioService.isStopped() && !isFromPlaylist))
        {
          playTrack(0);
        }
        pendingAutoPlay = false;
      }
    }
  }

  /**
   * Any mode other than SHUFFLE shows the shuffle-off icon.
   */
  void updateShuffleIcon(final PlaylistMode playlistMode)
  {
    final ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
    if (indicator != null)
    {
      switch (playlistMode)
      {
        case SEQUENTIAL:
        {
          indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
          break;
        }
        case SHUFFLE:
        {
          indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
          break;
        }
        default:
        {
          indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
        }
      }
    }
  }

  /**
   * Applies the mode to the activity's playlist first, shuffling it, and then to the service's
   * playlist. It persists the mode under PLAYLIST_MODE in the shared AudioActivity preferences
   * that getPlaylistMode reads, and toasts the message only when one is given. Menu callers pass
   * null to stay silent.
   */
  private void setPlaylistMode(final PlaylistMode playlistMode, final String message)
  {
    if (playlist != null)
    {
      playlist.setPlaylistMode(playlistMode);
      if (playlistMode == PlaylistMode.SHUFFLE)
      {
        playlist.shuffle();
      }
    }
    Playlist serviceList = null;
    if (audioService != null)
    {
      serviceList = audioService.getPlaylist();
    }
    if (serviceList != null)
    {
      serviceList.setPlaylistMode(playlistMode);
      if (playlistMode == PlaylistMode.SHUFFLE)
      {
        if (playlist != null)
        {
          // The service list is reshuffled only when its order differs from the freshly shuffled
          // activity list. With no activity list it is always reshuffled.
          if (!serviceList.hasSameOrder(playlist))
          {
            serviceList.shuffle();
          }
        }
        else
        {
          serviceList.shuffle();
        }
      }
    }
    updateShuffleIcon(playlistMode);
    final SharedPreferences prefs = getSharedPreferences("com.zallevik.freeapps.bestandroidquranforfree.AudioActivity", MODE_PRIVATE);
    if (prefs != null)
    {
      final SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString("PLAYLIST_MODE", playlistMode.name());
        // commit writes synchronously, so the next getPlaylistMode call already sees the new
        // value.
        editor.commit();
      }
    }
    if (message != null && message.length() > 0)
    {
      showMessage(message);
    }
  }

  /**
   * Any mode outside the three known ones shows the repeat-off icon.
   */
  void updateRepeatIcon(final RepeatMode repeatMode)
  {
    final ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
    if (indicator != null)
    {
      switch (repeatMode)
      {
        case OFF:
        {
          indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
          break;
        }
        case ONE_TRACK:
        {
          indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
          break;
        }
        case ALL_TRACKS:
        {
          indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
          break;
        }
        default:
        {
          indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
        }
      }
    }
  }

  /**
   * Same order as setPlaylistMode: service, activity playlist, icon, the REPEAT_MODE preference,
   * then the optional toast.
   */
  private void setRepeatMode(final RepeatMode repeatMode, final String message)
  {
    if (audioService != null)
    {
      audioService.setRepeatMode(repeatMode);
    }
    if (playlist != null)
    {
      playlist.setRepeatMode(repeatMode);
    }
    updateRepeatIcon(repeatMode);
    final SharedPreferences prefs = getSharedPreferences("com.zallevik.freeapps.bestandroidquranforfree.AudioActivity", MODE_PRIVATE);
    if (prefs != null)
    {
      final SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString("REPEAT_MODE", repeatMode.name());
        editor.commit();
      }
    }
    if (message != null && message.length() > 0)
    {
      showMessage(message);
    }
  }

  /**
   * One Toast is created lazily and reused, so quick repeated toggles replace its text instead of
   * queuing a new toast each time.
   */
  private void showMessage(final String message)
  {
    if (message != null && message.length() > 0)
    {
      if (toast == null)
      {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null)
      {
        toast.setText(message);
        toast.show();
      }
    }
  }

  /**
   * Pause is shown only when playing is true and the service holds this activity's playlist;
   * otherwise play is shown.
   */
  void updatePlayPauseButtons(final boolean playing)
  {
    final boolean isActive = playing && isPlaylistActive();
    if (playButton == null)
    {
      playButton = (ImageButton)findViewById(R.id.play);
    }
    if (playButton != null)
    {
      if (isActive)
      {
        playButton.setVisibility(View.GONE);
      }
      else
      {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (pauseButton == null)
    {
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }
    if (pauseButton != null)
    {
      if (isActive)
      {
        pauseButton.setVisibility(View.VISIBLE);
      }
      else
      {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  // True when the cache service holds a local copy of the given track.
  boolean isCached(final String uri)
  {
    return audioCacheService != null && uri != null && uri.length() > 0
      && new File(audioCacheService.getPath(uri)).exists();
  }

  /**
   * The list adapter must already be set, as refreshList does, because the item is read from it
   * without a null check. Selects the position in the activity's playlist, hands that playlist to
   * the service with auto-play off, and starts the service's play action with the track index.
   */
  private void playTrack(final int position)
  {
    if (playlist != null)
    {
      playlist.setCurrentIndex(position);
    }
    final AudioItem item = (AudioItem)getListAdapter().getItem(position);
    if (item != null && audioService != null)
    {
      audioService.setPlaylist(playlist);
      audioService.applyPlaylist();
      audioService.setAutoPlay(false);
      final Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      serviceIntent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.TRACK_INDEX", position);
      startService(serviceIntent);
      // Clearing the cached title view makes the next updateSeekBar call refresh the status line
      // with the new now-playing text.
      trackTitleView = null;
      // While bound, the seek bar is refreshed directly.
      if (!serviceBound)
      {
        serviceBindRequested = true;
        // The play intent doubles as the bind intent, and serviceBindRequested stops onStart from
        // binding a second time.
        bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
      }
      else
      {
        updateSeekBar();
      }
    }

  }

  // Hands a reloaded playlist to the service, keeping the track it is playing selected.
  void syncServicePlaylist(final Playlist newPlaylist)
  {
    if (audioService != null && newPlaylist != null)
    {
      final Playlist serviceList = audioService.getPlaylist();
      if (serviceList != null)
      {
        // The playlist receiver stores newPlaylist in playlist before calling this, so this test
        // compares the service list with the new one too. An identical list skips the index
        // mapping.
        if (!serviceList.isIdenticalTo(playlist))
        {
          // A service that holds a different playlist keeps it untouched.
          if (!serviceList.isSamePlaylist(newPlaylist))
          {
            return;
          }
          // Example: the service is at index 4 but holds a different item there. The current item
          // is looked up in the new list, first as an item and then by URI; if it is found at 2,
          // index 2 becomes current. If it is not found, trackIndex stays -1 and the new list's
          // index is left unchanged.
          int trackIndex = serviceList.getCurrentIndex();
          if (trackIndex == -1 || !AudioItem.areSame(serviceList.getItem(trackIndex), audioService.getCurrentItem()))
          {
            final AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null)
            {
              trackIndex = newPlaylist.indexOf(currentItem);
              if (trackIndex == -1)
              {
                trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
              }
            }
            else
            {
              trackIndex = -1;
            }
          }
          if (newPlaylist.isValidIndex(trackIndex))
          {
            newPlaylist.setCurrentIndex(trackIndex);
          }
        }
        // Whenever the service already had a list, its player state is copied onto the new list
        // before the service switches to it.
        newPlaylist.setPlayerState(audioService.getState());
      }
      audioService.setPlaylist(newPlaylist);
      audioService.applyPlaylist();
    }
  }

  private void setTotalTimeText(final String totalTime)
  {
    if (totalTimeView == null)
    {
      totalTimeView = (TextView)findViewById(R.id.time_total);
    }
    if (totalTimeView != null)
    {
      totalTimeView.setText(totalTime);
    }
  }

  /**
   * Also called by the audio service receiver. The view is looked up lazily, and the text is
   * dropped while the view cannot be found.
   */
  void setCurrentTimeText(final String currentTime)
  {
    if (currentTimeView == null)
    {
      currentTimeView = (TextView)findViewById(R.id.time_current);
    }
    if (currentTimeView != null)
    {
      currentTimeView.setText(currentTime);
    }
  }

  /**
   * Builds a playlist with the fixed id and the current modes but no tracks, and parks it as the
   * manager's current playlist. It then starts the manager's EXPAND action with the resource
   * arrays of files, titles, descriptions and track types, and asks it to save the JSON file
   * afterwards. The refresh progress shows until PLAYLIST_EXPANDED, or an ERROR_EXPANDING status,
   * hides it. If the builder returns null, a toast shows and the list is refreshed with the
   * current playlist.
   */
  final void expandPlaylist()
  {
    final Context context = getApplicationContext();
    final Intent managerService = new Intent("com.zallevik.freeapps.bestandroidquranforfree.Audio50558.PlaylistManager.action.EXPAND",
      null, context, Audio50558_PlaylistManager.class);
    final Playlist newPlaylist = new PlaylistBuilder(this).setId("Audio50558/playlist_406919_359128_50558")
      .setLoadMode(PlaylistLoadMode.AUTOMATIC)
      .setPlaylistMode(getPlaylistMode())
      .setRepeatMode(getRepeatMode())
      .setActivityClassName(getClass().getName())
      .build();
    if (newPlaylist != null)
    {
      Audio50558_PlaylistManager.setCurrentPlaylist(newPlaylist);
      managerService.putExtra("com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.FILES_RES_ID", R.array.Audio50558_track_files);
      managerService.putExtra("com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio50558_track_titles);
      managerService.putExtra("com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio50558_track_descriptions);
      managerService.putExtra("com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio50558_track_types);
      managerService.putExtra("com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.FILENAME", "Audio50558_playlist.json");
      managerService.putExtra("com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(managerService);
      showRefreshProgress();
    }
    else
    {
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      refreshList(getListView());
    }
  }

  /**
   * Reads REPEAT_MODE from the shared AudioActivity preferences with OFF as the default, so the
   * fallbacks to the playlist, the service and OFF apply only when no preferences object is
   * returned. A stored name that is not a RepeatMode constant makes valueOf throw
   * IllegalArgumentException.
   */
  final RepeatMode getRepeatMode()
  {
    RepeatMode repeatMode = null;
    final SharedPreferences prefs = getSharedPreferences("com.zallevik.freeapps.bestandroidquranforfree.AudioActivity", MODE_PRIVATE);
    if (prefs != null)
    {
      repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }
    if (repeatMode == null)
    {
      if (playlist != null)
      {
        repeatMode = playlist.getRepeatMode();
      }
      else if (audioService != null)
      {
        repeatMode = audioService.getRepeatMode();
      }
      else
      {
        repeatMode = RepeatMode.OFF;
      }
    }
    return repeatMode;
  }

  /**
   * Same scheme as getRepeatMode, using the PLAYLIST_MODE key with SEQUENTIAL as the default.
   */
  final PlaylistMode getPlaylistMode()
  {
    PlaylistMode playlistMode = null;
    final SharedPreferences prefs = getSharedPreferences("com.zallevik.freeapps.bestandroidquranforfree.AudioActivity", MODE_PRIVATE);
    if (prefs != null)
    {
      playlistMode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
    }
    if (playlistMode == null)
    {
      if (playlist != null)
      {
        playlistMode = playlist.getPlaylistMode();
      }
      else if (audioService != null)
      {
        playlistMode = audioService.getPlaylistMode();
      }
      else
      {
        playlistMode = PlaylistMode.SEQUENTIAL;
      }
    }
    return playlistMode;
  }

  /**
   * Stores the first visible row and its top pixel offset in this activity's own preferences,
   * where refreshList reads them back. The player state name and the current index go there as
   * well. With no child view the offset stays 0.
   */
  private void saveListPosition()
  {
    final int listIndex = getListView().getFirstVisiblePosition();
    final View firstListItem = getListView().getChildAt(0);
    int listTop = 0;
    if (firstListItem != null)
    {
      listTop = firstListItem.getTop();
    }
    final SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
    if (prefs != null)
    {
      final SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putInt("listIndex", listIndex);
        editor.putInt("listTop", listTop);
        if (playlist != null)
        {
          editor.putString("playerState", playlist.getPlayerState().name());
          editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }

  /**
   * True only when both the service and the activity playlist exist and the service holds the same
   * playlist. Receivers and the controls use it to decide whether to act on the service.
   */
  final boolean isPlaylistActive()
  {
    boolean active = false;
    if (audioService != null && playlist != null)
    {
      active = playlist.isSamePlaylist(audioService.getPlaylist());
    }
    return active;
  }

  /**
   * A missing TelephonyManager counts as telephony present; PHONE_TYPE_NONE counts as absent.
   */
  private boolean hasTelephony()
  {
    final TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  /**
   * Picks the share text in this order. First comes the service's now-playing text, unless it is
   * the no-track placeholder, plus the item's URI when the item allows it. Next comes the selected
   * item of the activity's playlist, through getShareText. Last comes a listening-to line with the
   * app title. Example: service text T and an item that allows its URI U give the listening-to
   * text for T, then a space and U.
   */
  private Intent createShareIntent()
  {
    String playbackStatus = "";
    if (audioService != null && audioService.hasTrack())
    {
      final String title = audioService.getNowPlayingText();
      if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
      {
        playbackStatus = getString(R.string.listening_to, title);
      }
      final AudioItem item = audioService.getCurrentItem();
      if (item != null && item.includeUriInShare())
      {
        if (playbackStatus.length() > 0)
        {
          playbackStatus += " ";
        }
        playbackStatus += item.getUri();
      }
    }
    else if (playlist != null && playlist.getCurrentIndex() != -1)
    {
      playbackStatus = getShareText(playlist.getCurrentItem());
    }
    if (playbackStatus.length() == 0)
    {
      playbackStatus = getString(R.string.listening_to, UiHelper.getAppTitle(this, themeResId));
    }
    final Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.putExtra(Intent.EXTRA_TEXT, playbackStatus);
    return shareIntent;
  }

  /**
   * When the menu item exists, the spinner action view is set now. Otherwise refreshInProgress
   * remembers the request until onCreateOptionsMenu finds the item, and the flag is saved across
   * recreation.
   */
  private void showRefreshProgress()
  {
    if (refreshMenuItem != null)
    {
      refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      refreshInProgress = false;
    }
    else
    {
      refreshInProgress = true;
    }
  }

  final void hideRefreshProgress()
  {
    if (refreshMenuItem != null)
    {
      refreshMenuItem.setActionView(null);
    }
    refreshInProgress = false;
  }

  /**
   * Looks the seek bar up on every call and enables it only while the service plays this playlist.
   * -1 from the service is shown as "0:00". While playing, progressRunnable is posted with a 1000
   * ms delay. A new Audio50556SeekBarListener is set on each call.
   */
  final void updateSeekBar()
  {
    seekBar = (SeekBar)findViewById(R.id.seekbar);
    if (seekBar != null)
    {
      // While the service is on another playlist, the bar is disabled and the time labels are left
      // untouched.
      if (audioService != null && isPlaylistActive())
      {
        int currentPosition = -1;
        int totalDuration = -1;
        seekBar.setEnabled(true);
        if (audioService.hasTrack())
        {
          seekBar.setMax(audioService.getDuration());
          // The status line is refreshed here only after playTrack or onStop has cleared the
          // cached title view.
          if (trackTitleView == null)
          {
            setStatusText(audioService.getNowPlayingText());
          }
          currentPosition = audioService.getPosition();
          if (currentPosition != -1)
          {
            seekBar.setProgress(currentPosition);
            setCurrentTimeText(TimeFormatter.format(currentPosition));
          }
          else
          {
            seekBar.setProgress(0);
            setCurrentTimeText("0:00");
          }
          totalDuration = audioService.getDuration();
          if (totalDuration != -1)
          {
            setTotalTimeText(TimeFormatter.format(totalDuration));
          }
          else
          {
            setTotalTimeText("0:00");
          }
          if (audioService.isPlaying())
          {
            // Each call made while playing posts one more tick, on the bar that was looked up
            // again at the top of this method.
            seekBar.postDelayed(progressRunnable, 1000L);
          }
        }
        else
        {
          seekBar.setProgress(0);
        }
        seekBar.setOnSeekBarChangeListener(new Audio50556SeekBarListener(this));
        updatePlayPauseButtons(audioService.isPlaying());
      }
      else
      {
        seekBar.setEnabled(false);
      }
    }
  }

  /**
   * The SAVE intent carries only the file name, so the playlist is handed over through the
   * manager's static current-playlist slot, which is set before the service starts. Completion is
   * reported as PLAYLIST_SAVED.
   */
  final void savePlaylist()
  {
    final Intent managerService = new Intent("com.zallevik.freeapps.bestandroidquranforfree.Audio50558.PlaylistManager.action.SAVE",
      null, this, Audio50558_PlaylistManager.class);
    managerService.putExtra("com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.FILENAME", "Audio50558_playlist.json");
    Audio50558_PlaylistManager.setCurrentPlaylist(playlist);
    startService(managerService);
  }
  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed()
  {
    LifecycleTracker.onBackPressed(this);
    super.onBackPressed();
  }

  @Override
  public void onClick(final View view)
  {
    if (view != null)
    {
      final int id = view.getId();
      if (id == R.id.play)
      {
        if (audioService != null)
        {
          // Play always hands the activity's playlist to the service. It starts at the playlist's
          // current index, or at 0 with no playlist, with player type 0.
          audioService.setPlaylist(playlist);
          audioService.applyPlaylist();
          final Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          int trackIndex = 0;
          if (playlist != null)
          {
            trackIndex = playlist.getCurrentIndex();
          }
          serviceIntent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.TRACK_INDEX", trackIndex);
          serviceIntent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.PLAYER_TYPE", 0);
          startService(serviceIntent);
          Analytics.sendEvent("Audio", "Play", "Audio50558");
        }
      }
      else if (id == R.id.pause)
      {
        if (audioService != null)
        {
          // Pause and stop only send the action. The buttons change when the service's state
          // broadcast comes back through the receiver.
          startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        }
      }
      else if (id == R.id.stop)
      {
        if (audioService != null)
        {
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
      }
      else if (id == R.id.prev)
      {
        // Previous and next go to the service only while it holds this playlist. Otherwise they
        // just move the activity playlist's current index and redraw the rows, without playing.
        if (isPlaylistActive())
        {
          startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
        }
        else if (playlist != null)
        {
          playlist.moveToPrevious();
          final BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if (adapter != null)
          {
            adapter.notifyDataSetChanged();
          }
        }
        else
        {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      }
      else if (id == R.id.next)
      {
        if (isPlaylistActive())
        {
          startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
        }
        else if (playlist != null)
        {
          playlist.moveToNext(AdvanceReason.MANUAL);
          final BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if (adapter != null)
          {
            adapter.notifyDataSetChanged();
          }
        }
        else
        {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      }
      else if (id == R.id.indicator_shuffle_box)
      {
        // Any mode other than SEQUENTIAL counts as shuffle on, so a tap switches it off.
        if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
        {
          setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
        }
        else
        {
          setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
        }
      }
      else if (id == R.id.indicator_repeat_box)
      {
        // Each tap advances the cycle OFF, ONE_TRACK, ALL_TRACKS, back to OFF, with a toast naming
        // the new mode.
        final RepeatMode repeatMode = getRepeatMode();
        switch (repeatMode)
        {
          case OFF:
          {
            setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
            break;
          }
          case ONE_TRACK:
          {
            setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
            break;
          }
          case ALL_TRACKS:
          {
            setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
            break;
          }
          default:
          {
            break;
          }
        }
      }
    }
  }

  /**
   * The item id is the row's list position and the group id picks the action. Groups 1, 2 and 3
   * map to the ringtone, notification and alarm types. Example: row 3 with playlistOffset 0 gives
   * playlist index 3. Id -1 goes straight to the superclass.
   */
  @Override
  public boolean onContextItemSelected(final android.view.MenuItem item)
  {
    boolean retVal = false;
    final int position = item.getItemId();
    if (position != -1)
    {
      retVal = true;
      final int playlistPosition = playlistOffset + position;
      switch (item.getGroupId())
      {
        // Track info remembers the item and shows progress dialog 3. That dialog's onPrepareDialog
        // starts the loader that fetches the details.
        case 6:
        {
          if (playlist != null)
          {
            final AudioItem audioItem = playlist.getItem(playlistPosition);
            if (audioItem != null)
            {
              pendingTrackInfoItem = audioItem;
              showDialog(3);
            }
          }
          break;
        }
        case 16:
        {
          // Pause and stop act only when the chosen row is the current track of the service's
          // playlist, and that playlist must be this one; otherwise nothing happens.
          if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistPosition))
          {
            audioService.applyPlaylist();
            audioService.setAutoPlay(false);
            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
          }
          break;
        }
        case 17:
        {
          if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistPosition))
          {
            audioService.applyPlaylist();
            audioService.setAutoPlay(false);
            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
          }
          break;
        }
        // Groups 14 and 15 both play the row's track.
        case 14:
        {
          playTrack(playlistPosition);
          Analytics.sendEvent("Audio", "Play", "Audio50558");
          break;
        }
        case 15:
        {
          playTrack(playlistPosition);
          Analytics.sendEvent("Audio", "Play", "Audio50558");
          break;
        }
        case 12:
        {
          if (playlist != null)
          {
            final AudioItem audioItem = playlist.getItem(playlistPosition);
            // Only cacheable, non-live items are downloaded. A bound cache service is called
            // directly; otherwise a DOWNLOAD intent starts it with the URI. Groups 12 and 11
            // differ only in the last downloadItem argument and the AUTOPLAY extra, false here and
            // true there.
            if (audioItem != null && audioItem.isCacheable())
            {
              if (!audioItem.getTrackType().isLiveStream())
              {
                if (audioCacheService != null)
                {
                  audioCacheService.downloadItem(audioItem.getUri(), false, false);
                }
                else
                {
                  final Intent serviceIntent = new Intent("com.zallevik.freeapps.bestandroidquranforfree.AudioCache.action.DOWNLOAD", null,
                    getApplicationContext(), AudioCacheService.class);
                  serviceIntent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.FROM_URI", audioItem.getUri());
                  serviceIntent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.AUTOPLAY", false);
                  startService(serviceIntent);
                }
              }
            }
          }
          break;
        }
        case 11:
        {
          if (playlist != null)
          {
            final AudioItem audioItem = playlist.getItem(playlistPosition);
            if (audioItem != null && audioItem.isCacheable())
            {
              if (!audioItem.getTrackType().isLiveStream())
              {
                if (audioCacheService != null)
                {
                  audioCacheService.downloadItem(audioItem.getUri(), false, true);
                }
                else
                {
                  final Intent serviceIntent = new Intent("com.zallevik.freeapps.bestandroidquranforfree.AudioCache.action.DOWNLOAD", null,
                    getApplicationContext(), AudioCacheService.class);
                  serviceIntent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.FROM_URI", audioItem.getUri());
                  serviceIntent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.AUTOPLAY", true);
                  startService(serviceIntent);
                }
                // Of the two download groups, only group 11 sends a play event.
                Analytics.sendEvent("Audio", "Play", "Audio50558");
              }
            }
          }
          break;
        }
        case 13:
        {
          // Cancelling needs the bound cache service; without it the request is dropped.
          if (playlist != null && audioCacheService != null)
          {
            final AudioItem audioItem = playlist.getItem(playlistPosition);
            if (audioItem != null)
            {
              audioCacheService.cancelDownload(audioItem.getUri());
            }
          }
          break;
        }
        case 19:
        {
          if (playlist != null)
          {
            final AudioItem audioItem = playlist.getItem(playlistPosition);
            if (audioItem != null)
            {
              // Delete falls back to a DELETE intent when the cache service is not bound.
              if (audioCacheService != null)
              {
                audioCacheService.deleteItem(audioItem.getUri());
              }
              else
              {
                final Intent serviceIntent = new Intent("com.zallevik.freeapps.bestandroidquranforfree.AudioCache.action.DELETE", null,
                  getApplicationContext(), AudioCacheService.class);
                serviceIntent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.FROM_URI", audioItem.getUri());
                startService(serviceIntent);
              }
            }
          }
          break;
        }
        case 18:
        {
          if (audioService != null && playlist != null)
          {
            boolean proceed = false;
            // Resetting the row the service is playing also seeks to 0. For any other row only the
            // stored progress is reset, and only when the cache service is bound. Rows are redrawn
            // only when something was reset.
            if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistPosition))
            {
              audioService.applyPlaylist();
              audioService.setAutoPlay(false);
              audioService.seekTo(0);
              if (audioCacheService != null)
              {
                audioCacheService.setProgress(playlist.getItemKey(playlistPosition), 0);
              }
              proceed = true;
            }
            else if (audioCacheService != null)
            {
              audioCacheService.setProgress(playlist.getItemKey(playlistPosition), 0);
              proceed = true;
            }
            if (proceed)
            {
              final BaseAdapter adapter = (BaseAdapter)getListAdapter();
              if (adapter != null)
              {
                adapter.notifyDataSetChanged();
              }
            }
          }
          break;
        }
        case 1:
        {
          if (ringtoneEnabled)
          {
            setAsRingtone(playlistPosition, RingtoneManager.TYPE_RINGTONE);
          }
          break;
        }
        case 2:
        {
          if (notificationEnabled)
          {
            setAsRingtone(playlistPosition, RingtoneManager.TYPE_NOTIFICATION);
          }
          break;
        }
        case 3:
        {
          if (alarmEnabled)
          {
            setAsRingtone(playlistPosition, RingtoneManager.TYPE_ALARM);
          }
          break;
        }
        case 4:
        {
          // Share builds the text with getShareText for the row and falls back to a listening-to
          // line with the app title. A missing item or playlist shows a toast and starts nothing.
          if (shareEnabled)
          {
            Intent shareIntent = null;
            if (playlist != null)
            {
              final AudioItem shareItem = playlist.getItem(playlistPosition);
              if (shareItem != null)
              {
                String playbackStatus = getShareText(shareItem);
                if (playbackStatus.length() == 0)
                {
                  String applicationName = UiHelper.getAppTitle(this, themeResId);
                  playbackStatus = this.getString(R.string.listening_to, applicationName);
                }
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, playbackStatus);
              }
              else
              {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
              }
            }
            else
            {
              Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            if (shareIntent != null)
            {
              startActivity(shareIntent);
            }
          }
          break;
        }
        default:
        {
          retVal = super.onContextItemSelected(item);
          break;
        }
      }
    }
    else
    {
      retVal = super.onContextItemSelected(item);
    }
    return retVal;
  }

  /**
   * Inflates the layout and the controls, wires the click listeners, sets up the action bar and
   * restores the saved dialog and status state, then decides how to obtain the playlist.
   */
  @Override
  public void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);
    boolean restoringTrackInfo = false;

    // The controls come from a ViewStub, and if inflation yields nothing the stub is hidden.
    final ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
    if (stub != null)
    {
      stub.setLayoutResource(R.layout.music_controls);
      // The inflated layout keeps its own id.
      stub.setInflatedId(View.NO_ID);
      final View inflated = stub.inflate();
      if (inflated == null)
      {
        stub.setVisibility(View.GONE);
      }
      else
      {
        final TextView titleView = (TextView)inflated.findViewById(R.id.track_title);
        if (titleView != null)
        {
          // parseColor throws IllegalArgumentException on a bad string, which leaves the default
          // text color in place.
          try
          {
            titleView.setTextColor(Color.parseColor("#bebebe"));
          }
          catch (IllegalArgumentException iae)
          {
          }
        }
      }
    }
    if (playButton == null)
    {
      playButton = (ImageButton)findViewById(R.id.play);
    }
    if (playButton != null)
    {
      playButton.setOnClickListener(this);
    }
    if (pauseButton == null)
    {
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }
    if (pauseButton != null)
    {
      pauseButton.setOnClickListener(this);
    }

    ImageButton button = (ImageButton)findViewById(R.id.prev);
    if (button != null)
    {
      button.setOnClickListener(this);
    }
    button = (ImageButton)findViewById(R.id.next);
    if (button != null)
    {
      button.setOnClickListener(this);
    }
    View view = findViewById(R.id.indicator_shuffle_box);
    if (view != null)
    {
      view.setOnClickListener(this);
    }
    view = findViewById(R.id.indicator_repeat_box);
    if (view != null)
    {
      view.setOnClickListener(this);
    }

    Analytics.startSession(this);
    // The theme is resolved only once, and a value already set is kept.
    if (themeResId == -1)
    {
      themeResId = UiHelper.getThemeResId(this);
    }
    final ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
    {
      UiHelper.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "classic"));
      UiHelper.applyActionBarTheme(actionBar, themeResId);
    }
    final ListView listView = getListView();
    // Long-pressing a row opens the menu built in onCreateContextMenu.
    registerForContextMenu(listView);
    final View backgroundFrosting = findViewById(R.id.background_frosting);
    if (backgroundFrosting != null)
    {
      backgroundFrosting.setBackgroundColor(0x7f333333);
    }
    // These keys match those written in onSaveInstanceState. A non-null pending item means a track
    // info fetch was interrupted.
    if (savedInstanceState != null)
    {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
      if (pendingTrackInfoItem != null)
      {
        restoringTrackInfo = true;
      }
      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null)
      {
        setStatusText(statusText);
      }
      refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    pendingAutoPlay = false;
    // When the manager is not already loading, an expandable playlist is loaded from its saved
    // file, and a plain one is built from the resource arrays and shown at once. While the manager
    // is busy, the activity waits for its broadcast and restores the spinner only if the manager
    // is expanding.
    if (!Audio50558_PlaylistManager.isLoading(this))
    {
      playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio50558_track_types, R.array.Audio50558_track_files);
      if (playlistIsExpandable)
      {
        needRefreshAction = true;
        // 86400000 ms is one day. 0 is passed instead while track info is showing or being
        // restored.
        long maxAgeMillis = 86400000L;
        if (showingTrackInfo || restoringTrackInfo)
        {
          maxAgeMillis = 0L;
        }
        loadPlaylist(maxAgeMillis);
      }
      else
      {
        playlist = new PlaylistBuilder(this).setId("Audio50558/playlist_406919_359128_50558").setTracks(this, R.array.Audio50558_track_files, R.array.Audio50558_track_titles,
          R.array.Audio50558_track_descriptions, R.array.Audio50558_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
          .setRepeatMode(getRepeatMode()).setActivityClassName(getClass().getName()).build();
        refreshList(listView);
      }
    }
    else
    {
      // On a fresh start the expandable flag is computed; after recreation the restored value
      // stays.
      if (savedInstanceState == null)
      {
        playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio50558_track_types, R.array.Audio50558_track_files);
        needRefreshAction = playlistIsExpandable;
      }
      if (Audio50558_PlaylistManager.isExpanding(this))
      {
        showRefreshProgress();
      }
    }
    // The volume keys change media volume on this screen.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    LifecycleTracker.onCreate(this);
    AppInitializer.initialize(this);
    final Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null)
    {
      lastRotation = display.getRotation();
    }
  }

  /**
   * Adds entries only for a valid playlist position. Each item id is the row position without the
   * offset, and onContextItemSelected adds playlistOffset back. The group ids 6, 1, 2, 3 and 4
   * choose the action there. Track info is offered only for a non-null item, and the ringtone
   * entry only when the device has telephony.
   */
  @Override
  public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);
    final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    final int position = info.position + playlistOffset;
    boolean audioItemAvailable = false;
    if (playlist != null)
    {
      if (playlist.isValidIndex(position))
      {
        audioItemAvailable = true;
      }
    }
    if (audioItemAvailable)
    {
      final AudioItem audioItem = playlist.getItem(position);
      if (audioItem != null)
      {
        menu.setHeaderTitle(audioItem.getTitle());
        menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
      }
      else
      {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if (ringtoneEnabled && hasTelephony())
      {
        menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
      }
      if (notificationEnabled)
      {
        menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (alarmEnabled)
      {
        menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (shareEnabled)
      {
        menu.add(4, info.position, 0, R.string.audio_context_menu_share);
      }
    }
  }

  /**
   * Dialog 3 is the indeterminate progress dialog shown while track info loads, and it can be
   * cancelled through its listener. Dialog 2 is the track info dialog, whose view is inflated here
   * and kept in trackInfoView for onPrepareDialog. Managed dialogs are created once per id and
   * prepared on every show.
   */
  @Override
  protected Dialog onCreateDialog(final int id)
  {
    Dialog dialog = null;
    switch (id)
    {
      case UiHelper.ABOUT_DIALOG:
      {
        dialog = AboutDialogHelper.createAboutDialog(this);
        break;
      }
      case 3:
      {
        final ProgressDialog trackInfoProgressDialog = new ProgressDialog(this);
        trackInfoProgressDialog.setMessage(getString(R.string.getting_track_info));
        trackInfoProgressDialog.setIndeterminate(true);
        trackInfoProgressDialog.setOnCancelListener(new Audio50556TaskCancelListener(this));
        dialog = trackInfoProgressDialog;
        break;
      }
      case 2:
      {
        trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        final AlertDialog.Builder trackInfoDialogBuilder = new AlertDialog.Builder(this);
        trackInfoDialogBuilder.setTitle(R.string.track_info_dialog_title);
        trackInfoDialogBuilder.setView(trackInfoView);
        trackInfoDialogBuilder.setPositiveButton(android.R.string.ok, new Audio50556FlagClickListener(this));
        trackInfoDialogBuilder.setOnCancelListener(new Audio50556FlagCancelListener(this));
        dialog = trackInfoDialogBuilder.create();
        break;
      }
      default:
      {
        dialog = super.onCreateDialog(id);
        break;
      }
    }
    return dialog;
  }

  /**
   * The share provider's intent reflects the state at the moment the menu is created. The refresh
   * item stays only when needRefreshAction is set, and a progress request made earlier is applied
   * now that the item exists.
   */
  @Override
  public boolean onCreateOptionsMenu(final Menu menu)
  {
    final MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);
    if (shareMenuEnabled)
    {
      final MenuItem shareMenuItem = menu.findItem(R.id.share);
      if (shareMenuItem != null)
      {
        final ShareActionProvider provider = (ShareActionProvider)shareMenuItem.getActionProvider();
        provider.setShareHistoryFileName("share_history.xml");
        provider.setShareIntent(createShareIntent());
      }
    }
    else
    {
      menu.removeItem(R.id.share);
    }
    UiHelper.addCommonMenuItems(inflater, menu);
    if (needRefreshAction)
    {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (refreshInProgress)
      {
        showRefreshProgress();
      }
    }
    else
    {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Cancels any running track info task and drops the references to the service and the background
   * image.
   */
  @Override
  protected void onDestroy()
  {
    LifecycleTracker.onDestroy(this);
    super.onDestroy();
    if (trackInfoTask != null)
    {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    pendingTrackInfoItem = null;
    audioService = null;
    if (backgroundView != null)
    {
      backgroundView.setImageDrawable(null);
      backgroundView.setBackgroundDrawable(null);
      backgroundView = null;
    }
  }

  /**
   * The row position plus playlistOffset is the playlist index, and negative results are ignored.
   */
  @Override
  protected void onListItemClick(final ListView l, final View v, final int position, final long id)
  {
    final int offsetPosition = position + playlistOffset;
    if (offsetPosition >= 0)
    {
      playTrack(offsetPosition);
      Analytics.sendEvent("Audio", "Play", "Audio50558");
    }
    super.onListItemClick(l, v, position, id);
  }

  /**
   * Shuffle items apply the mode but leave retVal false, so they still reach UiHelper and the
   * superclass. Repeat items count as handled only when a playlist exists.
   */
  @Override
  public boolean onOptionsItemSelected(final MenuItem item)
  {
    boolean retVal = false;
    final int id = item.getItemId();
    if (id == R.id.refresh)
    {
      retVal = true;
      saveListPosition();
      expandPlaylist();
      Analytics.sendEvent("Audio", "Refresh", "Audio50558");
      Analytics.sendEventToCustomTracker("Audio", "Refresh", null);
    }
    else if (id == R.id.stop)
    {
      retVal = true;
      if (audioService != null)
      {
        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
      }
    }
    else if (id == R.id.share)
    {
      retVal = true;
      startActivity(createShareIntent());
    }
    else if (id == R.id.shuffle_mode_off)
    {
      setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
    }
    else if (id == R.id.shuffle_mode_on)
    {
      setPlaylistMode(PlaylistMode.SHUFFLE, null);
    }
    else if (id == R.id.repeat_mode_off)
    {
      if (playlist != null)
      {
        retVal = true;
        setRepeatMode(RepeatMode.OFF, null);
      }
    }
    else if (id == R.id.repeat_mode_single)
    {
      if (playlist != null)
      {
        retVal = true;
        setRepeatMode(RepeatMode.ONE_TRACK, null);
      }
    }
    else if (id == R.id.repeat_mode_all)
    {
      if (playlist != null)
      {
        retVal = true;
        setRepeatMode(RepeatMode.ALL_TRACKS, null);
      }
    }
    else if (id == R.id.goto_current_track)
    {
      retVal = true;
      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
    }
    if (!retVal)
    {
      retVal = UiHelper.handleCommonMenuItem(this, item);
      if (!retVal)
      {
        retVal = super.onOptionsItemSelected(item);
      }
    }
    return retVal;
  }

  /**
   * Saves the list position on every pause so refreshList can restore it, and resets
   * configChangePending.
   */
  @Override
  protected void onPause()
  {
    LifecycleTracker.beforePause();
    LifecycleTracker.onPause(this);
    super.onPause();
    saveListPosition();
    configChangePending = false;
  }

  @Override
  protected void onPrepareDialog(final int id, final Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
    if (id == 2)
    {
      // Fills the track info dialog from the trackInfo fields. The title always shows and falls
      // back to the no-title string. The artist, album, year, shoutcast and description sections
      // each hide their heading, line and text views when the value is null or empty.
      if (showingTrackInfo && trackInfoView != null)
      {
        TextView textView = null;
        View headingView = null;
        TextView descriptionView = null;
        textView = (TextView)trackInfoView.findViewById(R.id.title_text);
        if (textView != null)
        {
          if (trackInfoTitle != null && trackInfoTitle.length() > 0)
          {
            textView.setText(trackInfoTitle);
          }
          else
          {
            textView.setText(getString(R.string.track_has_no_title));
          }
        }
        headingView = trackInfoView.findViewById(R.id.artist_heading);
        final View artistLineView = trackInfoView.findViewById(R.id.artist_line);
        textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
        if (trackInfoArtist != null && trackInfoArtist.length() > 0)
        {
          if (headingView != null)
          {
            headingView.setVisibility(View.VISIBLE);
          }
          if (artistLineView != null)
          {
            artistLineView.setVisibility(View.VISIBLE);
          }
          if (textView != null)
          {
            textView.setText(trackInfoArtist);
            textView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (headingView != null)
          {
            headingView.setVisibility(View.GONE);
          }
          if (artistLineView != null)
          {
            artistLineView.setVisibility(View.GONE);
          }
          if (textView != null)
          {
            textView.setVisibility(View.GONE);
          }
        }
        headingView = trackInfoView.findViewById(R.id.album_heading);
        View lineView = trackInfoView.findViewById(R.id.album_line);
        textView = (TextView)trackInfoView.findViewById(R.id.album_text);
        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
        {
          if (headingView != null)
          {
            headingView.setVisibility(View.VISIBLE);
          }
          if (lineView != null)
          {
            lineView.setVisibility(View.VISIBLE);
          }
          if (textView != null)
          {
            textView.setText(trackInfoAlbum);
            textView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (headingView != null)
          {
            headingView.setVisibility(View.GONE);
          }
          if (lineView != null)
          {
            lineView.setVisibility(View.GONE);
          }
          if (textView != null)
          {
            textView.setVisibility(View.GONE);
          }
        }
        headingView = trackInfoView.findViewById(R.id.year_heading);
        lineView = trackInfoView.findViewById(R.id.year_line);
        textView = (TextView)trackInfoView.findViewById(R.id.year_text);
        if (trackInfoYear != null && trackInfoYear.length() > 0)
        {
          if (headingView != null)
          {
            headingView.setVisibility(View.VISIBLE);
          }
          if (lineView != null)
          {
            lineView.setVisibility(View.VISIBLE);
          }
          if (textView != null)
          {
            textView.setText(trackInfoYear);
            textView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (headingView != null)
          {
            headingView.setVisibility(View.GONE);
          }
          if (lineView != null)
          {
            lineView.setVisibility(View.GONE);
          }
          if (textView != null)
          {
            textView.setVisibility(View.GONE);
          }
        }
        headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
        lineView = trackInfoView.findViewById(R.id.shoutcast_line);
        textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
        {
          if (headingView != null)
          {
            headingView.setVisibility(View.VISIBLE);
          }
          if (lineView != null)
          {
            lineView.setVisibility(View.VISIBLE);
          }
          if (textView != null)
          {
            textView.setText(trackInfoShoutcast);
            textView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (headingView != null)
          {
            headingView.setVisibility(View.GONE);
          }
          if (lineView != null)
          {
            lineView.setVisibility(View.GONE);
          }
          if (textView != null)
          {
            textView.setVisibility(View.GONE);
          }
        }
        headingView = trackInfoView.findViewById(R.id.description_heading);
        lineView = trackInfoView.findViewById(R.id.description_line);
        descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
        if (trackInfoDescription != null && trackInfoDescription.length() > 0)
        {
          if (headingView != null)
          {
            headingView.setVisibility(View.VISIBLE);
          }
          if (lineView != null)
          {
            lineView.setVisibility(View.VISIBLE);
          }
          if (descriptionView != null)
          {
            descriptionView.setText(trackInfoDescription);
            descriptionView.setVisibility(View.VISIBLE);
            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
              // Posted so it runs after the current pass, once the description text is in place.
              scrollView.post(new Audio50556ScrollRunnable(this, scrollView));
            }
          }
        }
        else
        {
          if (headingView != null)
          {
            headingView.setVisibility(View.GONE);
          }
          if (lineView != null)
          {
            lineView.setVisibility(View.GONE);
          }
          if (descriptionView != null)
          {
            descriptionView.setVisibility(View.GONE);
          }
        }
      }
    }
    else if (id == 3)
    {
      // Starts the loader that fits the item: a stream info loader for live streams, a metadata
      // task on an asset file descriptor for assets, and otherwise a remote info task. Each loader
      // gets a callback holding the item and is kept in trackInfoTask so it can be cancelled.
      if (pendingTrackInfoItem != null)
      {
        final AudioItem audioItem = pendingTrackInfoItem;
        if (audioItem.getTrackType().isLiveStream())
        {
          pendingTrackInfoItem = audioItem;
          final Audio50558InfoCallback callback = new Audio50558InfoCallback(this, audioItem);
          final StreamInfoLoader loader = new StreamInfoLoader(callback);
          trackInfoTask = loader;
          loader.execute(audioItem.getUri());
        }
        else
        {
          pendingTrackInfoItem = audioItem;
          final Audio50556MetadataCallback callback = new Audio50556MetadataCallback(this, audioItem);
          if (audioItem.isAsset())
          {
            final MetadataLoaderTask task = new MetadataLoaderTask(callback);
            trackInfoTask = task;
            try
            {
              String audioFile = audioItem.getUri();
              final String audioFolder = playlist != null ? playlist.getFolder() : null;
              // Example: folder a and URI b.mp3 open the asset a/b.mp3, while a null or empty
              // folder uses the URI alone.
              if (audioFolder != null && !"".equals(audioFolder))
              {
                audioFile = audioFolder + "/" + audioFile;
              }
              final AssetFileDescriptor afd = getAssets().openFd(audioFile);
              task.execute(afd);
            }
            catch (IOException ioe)
            {
              // On failure both the task and the pending item are cleared, and an error runnable
              // is posted to the handler, which runs after this method returns.
              ioe.printStackTrace();
              trackInfoTask = null;
              pendingTrackInfoItem = null;
              if (handler != null)
              {
                handler.post(new Audio50556AssetErrorRunnable(this, audioItem));
              }
            }
          }
          else
          {
            final RemoteInfoTask task = new RemoteInfoTask(callback);
            trackInfoTask = task;
            task.execute(audioItem.getUri());
          }
        }
      }
      else
      {
        // With no pending item, a toast runnable is posted and an error event is logged.
        if (handler != null)
        {
          handler.post(new Audio50556ToastRunnable(this));
        }
        Analytics.sendEventToCustomTracker("Audio", "Show Track Info", "Error (AudioItem null)");
      }
    }
    else if (id == UiHelper.ABOUT_DIALOG)
    {
      AboutDialogHelper.updateAnalyticsNotice(dialog);
    }
  }

  /**
   * Checks the submenu entries that match the modes stored in preferences, so the menu also
   * reflects choices made with the indicator boxes.
   */
  @Override
  public boolean onPrepareOptionsMenu(final Menu menu)
  {
    MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
    if (menuItem != null)
    {
      final SubMenu subMenu = menuItem.getSubMenu();
      if (subMenu != null)
      {
        int itemId;
        if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
        {
          itemId = R.id.shuffle_mode_off;
        }
        else
        {
          itemId = R.id.shuffle_mode_on;
        }
        menuItem = subMenu.findItem(itemId);
        if (menuItem != null)
        {
          menuItem.setChecked(true);
        }
      }
    }
    menuItem = menu.findItem(R.id.repeat_mode);
    if (menuItem != null)
    {
      final SubMenu subMenu = menuItem.getSubMenu();
      if (subMenu != null)
      {
        int itemId = 0;
        final RepeatMode repeatMode = getRepeatMode();
        switch (repeatMode)
        {
          case OFF:
          {
            itemId = R.id.repeat_mode_off;
            break;
          }
          case ONE_TRACK:
          {
            itemId = R.id.repeat_mode_single;
            break;
          }
          case ALL_TRACKS:
          {
            itemId = R.id.repeat_mode_all;
            break;
          }
          default:
          {
            itemId = R.id.repeat_mode_off;
          }
        }
        menuItem = subMenu.findItem(itemId);
        if (menuItem != null)
        {
          menuItem.setChecked(true);
        }
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * Only expandable playlists react here. An EXPANDED status triggers a new expansion and a SAVED
   * status a load with a one-day maximum age; any other status does nothing.
   */
  @Override
  protected void onRestart()
  {
    super.onRestart();
    if (playlistIsExpandable)
    {
      LifecycleTracker.onRestart();
      final PlaylistStatus status = Audio50558_PlaylistManager.getStatus(this);
      if (status == PlaylistStatus.EXPANDED)
      {
        expandPlaylist();
      }
      else if (status == PlaylistStatus.SAVED)
      {
        loadPlaylist(86400000L);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(final Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
    // Kept until onResume, which applies it to the list view once and then clears it.
    listState = savedInstanceState.getParcelable("listState");
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    if (listState != null)
    {
      getListView().onRestoreInstanceState(listState);
      listState = null;
    }
    LifecycleTracker.onResume(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance()
  {
    configChangePending = true;
    return super.onRetainNonConfigurationInstance();
  }

  /**
   * Writes every key that onCreate and onRestoreInstanceState read back. The track info scroll
   * offset is saved only while that dialog is showing, and refreshInProgress is stored under
   * StartProgressWhenActionReady.
   */
  @Override
  public void onSaveInstanceState(final Bundle outState)
  {
    super.onSaveInstanceState(outState);
    listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", listState);
    if (pendingTrackInfoItem != null)
    {
      outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
    }
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    if (showingTrackInfo && trackInfoView != null)
    {
      final View v = trackInfoView.findViewById(R.id.scrollview);
      if (v != null)
      {
        trackInfoScrollY = v.getScrollY();
        outState.putInt("TrackInfoScrollY", trackInfoScrollY);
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
    outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
    outState.putString("StatusText", statusText);
  }
  /**
   * Binds AudioService with the START action unless it is already bound or a bind is pending. It
   * then registers the three receivers, each only while its field is null, so none is registered
   * twice. Finally it refreshes the seek bar from the service.
   */
  @Override
  protected void onStart()
  {
    super.onStart();
    LifecycleTracker.onStart(this);
    UiHelper.refreshActionBar(getSupportActionBar(), themeResId);
    playbackType = PodcastPreferences.getPlayerType(this);
    if (!serviceBound)
    {
      if (!serviceBindRequested)
      {
        serviceBindRequested = true;
        // The START intent carries player type 0, as the play button's intent does.
        final Intent serviceIntent = new Intent("com.zallevik.freeapps.bestandroidquranforfree.audio.action.START", null, this, AudioService.class);
        serviceIntent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.PLAYER_TYPE", 0);
        bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
      }
    }
    if (audioServiceReceiver == null)
    {
      final IntentFilter filter = new IntentFilter("com.zallevik.freeapps.bestandroidquranforfree.broadcast.STATE_CHANGED");
      filter.addAction("com.zallevik.freeapps.bestandroidquranforfree.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.zallevik.freeapps.bestandroidquranforfree.broadcast.POSITION_CHANGED");
      filter.addAction("com.zallevik.freeapps.bestandroidquranforfree.broadcast.TRACK_CHANGED");
      filter.addAction("com.zallevik.freeapps.bestandroidquranforfree.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Audio50558$AudioServiceReceiver(this);
      if (audioServiceReceiver != null)
      {
        registerReceiver(audioServiceReceiver, filter);
      }
    }
    if (setRingtoneReceiver == null)
    {
      final IntentFilter filter = new IntentFilter("com.zallevik.freeapps.bestandroidquranforfree.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.zallevik.freeapps.bestandroidquranforfree.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver = new Audio50558$SetRingtoneReceiver(this);
      if (setRingtoneReceiver != null)
      {
        registerReceiver(setRingtoneReceiver, filter);
      }
    }
    if (playlistManagerReceiver == null)
    {
      final IntentFilter filter = new IntentFilter("com.zallevik.freeapps.bestandroidquranforfree.Audio50558.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.zallevik.freeapps.bestandroidquranforfree.Audio50558.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.zallevik.freeapps.bestandroidquranforfree.Audio50558.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.zallevik.freeapps.bestandroidquranforfree.Audio50558.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.zallevik.freeapps.bestandroidquranforfree.Audio50558.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new Audio50558$PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null)
      {
        registerReceiver(playlistManagerReceiver, filter);
      }
    }
    updateSeekBar();
    Analytics.trackActivityView(this, "Audio");
  }

  /**
   * Saves an expandable playlist unless the manager is already saving, cancels the cache sync
   * task, unbinds the service, and unregisters and nulls all three receivers to match onStart. The
   * cached title view and seek bar are dropped so they are looked up again after a restart, and
   * any refresh spinner is hidden.
   */
  @Override
  protected void onStop()
  {
    super.onStop();
    if (playlistIsExpandable)
    {
      if (Audio50558_PlaylistManager.isSaving(this) == false)
      {
        savePlaylist();
      }
    }
    if (cacheTask != null)
    {
      cacheTask.cancel(true);
      cacheTask = null;
    }
    if (serviceBound)
    {
      unbindService(playerConnection);
      serviceBound = false;
      serviceBindRequested = false;
    }
    if (audioServiceReceiver != null)
    {
      unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }
    if (setRingtoneReceiver != null)
    {
      unregisterReceiver(setRingtoneReceiver);
      setRingtoneReceiver = null;
    }
    if (playlistManagerReceiver != null)
    {
      unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }
    trackTitleView = null;
    seekBar = null;
    hideRefreshProgress();
    LifecycleTracker.onStop();
    Analytics.onActivityStop(this);
  }

  @Override
  protected void onUserLeaveHint()
  {
  }
}
