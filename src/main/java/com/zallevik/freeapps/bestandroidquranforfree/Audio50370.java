/*
 * Shows an audio playlist built from resource arrays in a list screen with play, pause, previous,
 * next, shuffle and repeat controls, and drives playback through a bound AudioService. On create
 * the playlist is either built at once or requested from the playlist manager service, whose
 * answers come back through the playlist manager receiver, while service broadcasts come through
 * the audio service receiver. onStart binds the service and registers the three receivers, and
 * onStop saves the playlist, unbinds and unregisters them. Shuffle and repeat modes live in
 * private preferences and are put on every new playlist.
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

  public class Audio50370 extends SherlockListActivity implements View.OnClickListener
  {
    /**
     * File name passed to the playlist manager both for loading and for saving the playlist.
     */
    final static String PLAYLIST_FILENAME = "Audio50370_playlist.json";

    /**
     * Id set on each playlist built here, both in onCreate and in expandPlaylist.
     */
    final static String PLAYLIST_PATH = "Audio50370/playlist_406919_359128_50370";

    /**
     * Name of the shared preferences file that holds the stored shuffle and repeat modes; the list
     * position goes to the activity's own preferences instead.
     */
    private static final String PREFS = "com.zallevik.freeapps.bestandroidquranforfree.AudioActivity";

    /**
     * Key under which setPlaylistMode stores the enum name and getPlaylistMode reads it back.
     */
    private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";

    /**
     * Key under which setRepeatMode stores the enum name and getRepeatMode reads it back.
     */
    private static final String PREF_REPEAT_MODE = "REPEAT_MODE";

    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

    static boolean debugMode = true;


    /**
     * Overwritten from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * List view state taken in onRestoreInstanceState and applied, then cleared, in onResume once
     * the list is ready.
     */
    private Parcelable listState;

    /**
     * Single toast reused by showToast so quick taps update one message.
     */
    private Toast toast = null;

    private ImageView backgroundImage;

    TextView currentTimeView;

    private TextView totalTimeView;

    /** The pause button. */
      private ImageButton pauseButton;

    /**
     * Read and cleared by restoreListPosition, which may then start track 0; onCreate resets it to
     * false.
     */
    boolean pendingAutoPlay;

    private ImageButton playButton;

    /**
     * Set when showProgressAction runs before the refresh menu item exists; onCreateOptionsMenu
     * shows the progress as soon as the item is found. Saved with the instance state.
     */
    private boolean progressPending;

    /**
     * Whether the refresh item stays in the options menu; it follows whether the playlist is
     * expandable and is saved with the instance state.
     */
    private boolean refreshNeeded;

    private View trackInfoView;

    private boolean retainingConfig;

    /**
     * Checked together with bindRequested so onStart binds at most once; onStop clears both after
     * unbinding.
     */
    boolean serviceBound = false;

    private boolean bindRequested = false;

    private ServiceConnection serviceConnection = new AudioServiceConnection(this);

    private ServiceConnection cacheConnection = new CacheServiceConnection(this);

    /**
     * Feature switches for the context menu: each one gates both the menu entry in
     * onCreateContextMenu and its handling in onContextItemSelected.
     */
    private boolean ringtoneEnabled = false;

    private boolean notificationEnabled = false;

    private boolean alarmEnabled = false;

    private boolean shareEnabled = true;

    /**
     * Decides whether the share action provider stays in the options menu.
     */
    private boolean shareMenuEnabled = true;

    boolean cacheServiceBound;

    boolean blinkVisible = false;

    /**
     * Display rotation read at the end of onCreate; -1 until then.
     */
    private int rotation = -1;

    /**
     * Track whose info is being fetched; saved and restored with the instance state and cleared
     * when its asset cannot be opened.
     */
    AudioItem pendingTrackInfoItem;

    /**
     * True while the track info dialog is meant to be up; the trackInfo strings below fill that
     * dialog and are saved with the instance state.
     */
    boolean showingTrackInfo;

    /**
     * Scroll offset of the track info description, written in onSaveInstanceState and restored in
     * onCreate with 0 as default.
     */
    int trackInfoScrollY;

    String trackInfoTitle;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    String trackInfoShoutcast;

    String trackInfoDescription;

    // Dialog ids.
    private static final int DLG_ABOUT = 0;

    /**
     * DLG_TRACK_INFO shows the fetched fields; DLG_GET_TRACK_INFO is the spinner shown while they
     * are fetched.
     */
    static final int DLG_TRACK_INFO = 2;

    static final int DLG_GET_TRACK_INFO = 3;

    /**
     * Whether the playlist goes through the manager service rather than being built directly; it
     * decides saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;

    /**
     * Running track info fetch; cancelled in onDestroy.
     */
    TrackInfoTask trackInfoTask;

    private Audio50370$PlaylistManagerReceiver playlistManagerReceiver;

    private Audio50370$SetRingtoneReceiver ringtoneReceiver;

    private Audio50370$AudioServiceReceiver audioServiceReceiver;


    /**
     * Theme resource id, looked up once in onCreate while still -1 and passed to the action bar
     * and app-title helpers.
     */
    int themeId = -1;

    /**
     * Last text passed to setTrackTitle; saved with the instance state and compared against the
     * no-track string by the audio service receiver.
     */
    String statusText;

    /**
     * Created with the activity on the main thread and used to post track info error and toast
     * runnables.
     */
    private final Handler handler = new Handler();

    /**
     * Added to list row positions to get playlist indexes; nothing in this class assigns it, so it
     * stays 0 and rows map one to one.
     */
    private int listOffset;

    /**
     * Refresh menu item, kept so the progress action view can be set on it; null when the menu has
     * no refresh item.
     */
    private MenuItem refreshItem;

    /**
     * Cancelled and cleared in onStop.
     */
    private TrackStatusSyncTask cacheTask;

    /**
     * Playlist shown in the list; replaced by the playlist manager receiver after each load or
     * expansion.
     */
    Playlist playlist;

    /**
     * Bound service instance; null until connected and again after onDestroy.
     */
    AudioService audioService;

    AudioCacheService cacheService;

    private TextView trackTitleView;

    /**
     * Looked up again on each refreshSeekBar and cleared in onStop.
     */
    SeekBar seekBar;

    /**
     * Blinks the elapsed time while paused; the toggle task is built with this activity.
     */
    LoadingIndicator timeBlinker = new LoadingIndicator(new ToggleVisibilityTask(this));

    /**
     * Build a full title string for displaying to the user by combining the
     * track title, album, year and artist, wrapped in the "listening to" text.
     *
     * @return A String containing the title to use.
     */
    private String buildTrackTitle(AudioItem item)
      {
        // The result stays empty unless the item has a title or a path, so callers can fall back
        // to the app title.
        String title = "";
        // A null item yields an empty string.
        if (item != null)
          {
            String name = item.getTitle();
            if ((name != null) && (name.length() > 0))
              {
                title = name;

                String album = item.getAlbum();
                String year = item.getYear();
                String artist = item.getArtist();

                boolean haveAlbum = ((album != null) && (album.length() > 0));
                boolean haveYear = ((year != null) && (year.length() > 0));
                boolean haveArtist = ((artist != null) && (artist.length() > 0));

                // The extras are joined in the order album, year, artist. Example: title T with
                // album A and artist R gives "T (A, R)"; with only a year Y it gives "T (Y)".
                if (haveAlbum || haveYear || haveArtist)
                  {
                    title += " (";
                    if (haveAlbum)
                      {
                        title += album;
                        if (haveYear)
                          {
                            title += ", " + year;
                          }
                        if (haveArtist)
                          {
                            title += ", " + artist;
                          }
                      }
                    else if (haveYear)
                      {
                        title += year;
                        if (haveArtist)
                          {
                            title += ", " + artist;
                          }
                      }
                    else if (haveArtist) {
                        title += artist;
                    }
                    title += ")";
                  }

                // With a title, the path is appended after one space when includeUriInShare is set.
                if (item.includeUriInShare())
                  {
                    if (title.length() > 0) {
                        title += " ";
                    }

                    title += item.getUri();
                  }
              }
            else
              {
                // Without a title, only the path is used. Album, year and artist are ignored, and
                // includeUriInShare is not consulted.
                String file = item.getUri();
                if ((file != null) && (file.length() > 0))
                  {
                    title = item.getUri();
                  }
              }
          }

        // Only non-empty text is put into the listening_to string format.
        return title.length() == 0 ? "" : getString(R.string.listening_to, title);
      }

    /**
     * Attempt to set the specified audio file as a ringtone, notification or
     * alarm sound.
     *
     * @param position     the position of the track in the audio list
     * @param ringtoneType the type of sound the file will be set to
     */
    private void setAsRingtone(int position, int ringtoneType)
      {
        // Checks run in order: mounted storage, a playlist, a valid index, then live stream and
        // phone capability; each failure shows a long toast instead of starting the service.
        String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status)){
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }

                if (item != null){

                        // Live streams are refused for all three sound types, with the type's
                        // label in the message.
                        if (item.getTrackType().isLiveStream()) {
                            Toast.makeText(Audio50370.this, getString(R.string.unable_to_set_live_stream, ringtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
                        }
                        else if(!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE){
                            // Only the ringtone type needs phone service; notification and alarm
                            // sounds pass on devices without it.
                            Toast.makeText(Audio50370.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                        // The item, the playlist folder and the sound type go to
                        // SetRingtoneService as extras; the ringtone receiver listens for its
                        // RINGTONE_SET and ERROR broadcasts.
                        Intent intent = new Intent(Audio50370.this,
                                SetRingtoneService.class);
                        intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(intent);
                    }
                }
                else {
                    Toast.makeText(this,
                                                    R.string.error_could_not_get_selected_item,
                                                    Toast.LENGTH_LONG)
                                    .show();
                }
            }
            else {
                Toast.makeText(this,
                                                R.string.error_no_playlist,
                                                Toast.LENGTH_LONG)
                                .show();
            }
        } else {
            // SD card not mounted.
            Toast.makeText(Audio50370.this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist file, passing expiredTime as the
     * maximum age in milliseconds; the manager receiver handles its PLAYLIST_LOADED and
     * PLAYLIST_NOT_LOADED broadcasts.
     */
    private void loadPlaylist(long expiredTime) {
        Intent intent = new Intent(
                "com.zallevik.freeapps.bestandroidquranforfree.Audio50370.PlaylistManager.action.LOAD", null, Audio50370.this, Audio50370_PlaylistManager.class);

        intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);

            intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.MAX_AGE_MILLISECS", expiredTime);

        startService(intent);
    }

    /**
     * Set up the UI, restore the saved state and load or build the playlist.
     *
     * @param savedInstanceState Current saved application state
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
      {
        // The layout must be set before any findViewById below, since each control is looked up in
        // it.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // Inflate the Player Controls
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        // setInflatedId(View.NO_ID) lets the inflated controls keep the id from their own layout.
        if (controlsStub != null) {
            // The stub is swapped for the music controls layout; after inflation the stub is gone
            // from the hierarchy.
            controlsStub.setLayoutResource(R.layout.music_controls);
            controlsStub.setInflatedId(View.NO_ID);

            View controls = controlsStub.inflate();
            if (controls == null) {
                // if nothing was inflated, hide the view stub
                controlsStub.setVisibility(View.GONE);
            } else {
                // if controls were inflated, see whether we can change their text colour

                TextView t = (TextView)controls.findViewById(R.id.track_title);
                // The title text colour is set only when the inflated controls hold a title view.
                if (t != null) {
                    // Color.parseColor may reject the colour string. The layout's default text
                    // colour is then kept.
                    try {
                        String textColor = "#bebebe";
                        t.setTextColor(Color.parseColor(textColor));
                    } catch (IllegalArgumentException e) {
                      // ignore
                    }
                }
            }
        }

        // The null checks keep buttons already found; each control that exists sends its clicks to
        // onClick.
        if (playButton == null)
          playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
          playButton.setOnClickListener(this);

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        // prev, next and both indicator boxes are optional in the layout; any that exists routes
        // its clicks to onClick.
        View b = findViewById(R.id.prev);
        if (b != null) {
            b.setOnClickListener(this);
        }
        b = findViewById(R.id.next);
        if (b != null) {
            b.setOnClickListener(this);
        }
        
        b = findViewById(R.id.indicator_shuffle_box);
        if (b != null)
          b.setOnClickListener(this);

        b = findViewById(R.id.indicator_repeat_box);
        if (b != null) {
            b.setOnClickListener(this);
        }

        Analytics.startSession(this);

        ActionBar actionBar;

        // themeId is computed once; -1 means not set yet.
        if (themeId == -1)
          themeId = UiHelper.getThemeResId(this);

        actionBar = getSupportActionBar();
        if (actionBar != null)
          {
            UiHelper.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "classic"));
            UiHelper.applyActionBarTheme(actionBar, themeId);
          }

        ListView l = getListView();
        // Long presses on list rows open the menu built in onCreateContextMenu.
        registerForContextMenu(l);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            // The background image is loaded only when the layout has the view for it.
            ImageHelper.setBackgroundImage(this.backgroundImage, getResources(), R.drawable.audio50370_background_image);
        }

        View v = findViewById(R.id.background_frosting);
        if (v != null) {
            v.setBackgroundColor(0x7F333333);
        }

        // trackInfoPending records whether a track info fetch or dialog was in progress before
        // recreation; it later removes the age limit from the load request.
        boolean trackInfoPending;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoPending = pendingTrackInfoItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // The saved status text goes straight to the title view, so the title survives
            // recreation before the service reconnects.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // Progress and refresh flags come back from the bundle so a running expansion keeps
            // its spinner.
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");

            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }

        // Determine whether we should expand the playlist
        pendingAutoPlay = false;

        // When the manager is already loading or expanding, its broadcast will deliver the
        // playlist, so none is built or requested here.
        if (!Audio50370_PlaylistManager.isLoadingOrExpanding(this))
          {
            // isExpandable checks the track type and file arrays; expandable playlists go through
            // the manager, the rest are built directly below.
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio50370_track_types, R.array.Audio50370_track_files);
            if (playlistExpandable)
              {
                refreshNeeded = true;

                    // A one-day age limit, 1000 * 60 * 60 * 24 = 86,400,000 ms, is passed
                    // normally; with track info showing or pending, 0 is passed instead.
                    long expiredTime = 0;
                    if (!showingTrackInfo && !trackInfoPending) {
                        expiredTime = 1000 * 60 * 60 * 24;
                    }
                    loadPlaylist(expiredTime);
              }
            else
              {
                // Skip the manager and just create the playlist.
                playlist = (new PlaylistBuilder(this))
                                .setId(PLAYLIST_PATH).setTracks(this, R.array.Audio50370_track_files,
                                        R.array.Audio50370_track_titles,
                                        R.array.Audio50370_track_descriptions,
                                        R.array.Audio50370_track_types)
                                .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                                .setRepeatMode(getRepeatMode())
                                .setActivityClassName(getClass().getName()).build();
                // The directly built playlist gets the adapter and the saved scroll position at
                // once.
                restoreListPosition(l);
              }
          }
        else
          {
            // The playlist manager will send the playlist.
            if (savedInstanceState == null)
              refreshNeeded = playlistExpandable = Playlist.isExpandable(this,
                                                              R.array.Audio50370_track_types,
                                                              R.array.Audio50370_track_files);

            // While an expansion runs, the spinner shows now, or once the menu exists if it does
            // not exist yet.
            if (Audio50370_PlaylistManager.isExpanding(this))
                showProgressAction();
          }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleTracker.onCreate(this);

        AppInitializer.initialize(this);

        // The default display gives the rotation kept in the rotation field.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        if (d != null) {
            rotation = d.getRotation();
        }
      }

    /**
     * Prepare the context menu that users see when they long press on a track.
     *
     * @param menu     the context menu to add to
     * @param v        the View that was selected
     * @param menuInfo extra information about the View that was selected
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
      {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Item ids carry the raw row position, while playlist lookups use position plus
        // listOffset; onContextItemSelected adds the offset to the id in the same way.
        int position = info.position + listOffset;

        // Nothing is added for a missing playlist or an index outside it.
        if ((playlist != null) && playlist.isValidIndex(position))
          {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Group ids 1, 2, 3, 4 and 6 pick the action in onContextItemSelected; the track
                // info entry is added only when the row has an item.
                menu.add(6, info.position, Menu.NONE, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs phone service; hasPhoneService treats a missing
            // telephony manager as having one.
            if (ringtoneEnabled && hasPhoneService())
              menu.add(1, info.position, Menu.NONE, R.string.audio_context_menu_ringtone);
            if (notificationEnabled)
              menu.add(2, info.position, Menu.NONE,
                       R.string.audio_context_menu_notification_sound);
            if (alarmEnabled)
              menu.add(3, info.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            if (shareEnabled)
              menu.add(4, info.position, Menu.NONE, R.string.audio_context_menu_share);
          }
      }

    /**
     * Create a dialog to display to the user.
     *
     * @param id An integer value specifying which dialog to create.
     * @return The newly created Dialog
     */
    @Override
    protected Dialog onCreateDialog(int id)
      {
        // Unknown ids go to the superclass, which may return null.
        Dialog dialog = null;

        switch (id)
          {
            case DLG_ABOUT :
                dialog = AboutDialogHelper.createAboutDialog(this);
                break;

            case DLG_TRACK_INFO :
                // The view is kept in trackInfoView so onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll offset.
                trackInfoView = LayoutInflater.from(this)
                                .inflate(R.layout.audio_track_info, null);

                // Both the OK button and cancelling get listeners built with this activity.
                dialog = (new AlertDialog.Builder(this))
                                .setTitle(R.string.track_info_dialog_title)
                                .setView(trackInfoView).setPositiveButton(
                                                android.R.string.ok,
                                                new DialogOkFlagListener(this))
                                .setOnCancelListener(new DialogCancelFlagListener(this))
                                .create();
                break;

            case DLG_GET_TRACK_INFO :
                // An indeterminate spinner; cancelling it goes to a listener built with this
                // activity, and the fetch itself starts in onPrepareDialog.
                ProgressDialog cancelProgress = new ProgressDialog(this);
                String message = getString(R.string.getting_track_info);
                cancelProgress.setMessage(message);
                cancelProgress.setIndeterminate(true);
                cancelProgress.setOnCancelListener(new CancelTrackInfoTaskListener(this));
                dialog = cancelProgress;
                break;

            default :
                dialog = super.onCreateDialog(id);
                break;
          }

        return dialog;
      }

    /**
     * Create the activity's Options Menu.
     *
     * @param menu The menu we are creating
     * @return true indicating that menu creation was successful
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
      {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);

        // With sharing on, the share item's provider gets an intent built from the current track
        // at menu creation; otherwise the item is removed.
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
              {
                    // Set the share history file and the current share intent.
                    ShareActionProvider shareProvider = (ShareActionProvider) shareItem
                            .getActionProvider();
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    Intent i = createShareIntent();
                    shareProvider.setShareIntent(i);
              }
          } else {
              menu.removeItem(R.id.share);
          }

        // Common items are added after the share item is set up, before the refresh item is
        // checked.
        UiHelper.addCommonMenuItems(menuInflater, menu);

        // The refresh item stays only when refreshNeeded is set; its reference is kept for
        // showProgressAction and hideProgressAction.
        if (refreshNeeded) {
          refreshItem = menu.findItem(R.id.refresh);

          // We may have been waiting for the menu to be initialized to show the
          // progress action; show it now that it's loaded.
          if (progressPending)
            {
              showProgressAction();
            }
        } else {
            refreshItem = null;

            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
      }

    @Override
    public void onBackPressed()
      {
        // The tracker is told before the superclass closes the activity.
        LifecycleTracker.onBackPressed(this);
        super.onBackPressed();
      }

    /**
     * Cancel the track info task and release the service reference and the
     * background image.
     */
    @Override
    protected void onDestroy()
      {
        // Teardown runs after the tracker is told and the superclass has run.
        LifecycleTracker.onDestroy(this);

        super.onDestroy();

        // cancel(true) interrupts the fetch if it is running; the item and service references are
        // then dropped.
        if (trackInfoTask != null){
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;

        // Both the image and the background drawable are detached before the view reference is
        // dropped.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
      }

    /**
     * Called when the user clicks on a list item. Plays the selected track.
     *
     * @param l        the ListView containing the item that was clicked
     * @param v        the view that was clicked
     * @param position the position of the view in the list
     * @param id       The row id of the item that was clicked
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position,
                                   long id)
      {
        // Row position plus listOffset gives the playlist index, and negative results are ignored.
        // Example: row 3 with offset 0 plays index 3.
        int index = position + listOffset;

        if (index >= 0)
          {
            playTrack(index);
            Analytics.sendEvent("Audio", "Play", "Audio50370");
          }

        // The superclass is called for every click, including ignored ones.
        super.onListItemClick(l, v, position, id);
      }

    /**
     * Allow the user to select from one of the available options on the Options
     * Menu.
     *
     * @param item the menu item the user tapped on
     * @return true if the event was processed, false to allow further
     * processing
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
      {
        int itemId = item.getItemId();
        boolean processed = false;

        switch (itemId)
          {
            // Stop is sent to the service as a start command with its stop action; without a
            // service the item still counts as handled.
            case R.id.stop :
                if (audioService != null)
                  {
                    Intent intent = new Intent(audioService.getStopAction(),
                                               null, Audio50370.this, audioService.getClass());
                    startService(intent);
                  }
                processed = true;
                break;

            // Shuffle items leave processed false, so they still reach
            // UiHelper.handleOptionsItem and then super.
            case R.id.shuffle_mode_off :
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;

            case R.id.shuffle_mode_on :
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            // Repeat items count as handled only with a playlist; without one they fall through
            // like the shuffle items.
            case R.id.repeat_mode_off :
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    processed = true;
                }
                break;

              case R.id.repeat_mode_single:
                  if (playlist != null) {
                      setRepeatMode(RepeatMode.ONE_TRACK, null);
                      processed = true;
                  }
                  break;

            case R.id.repeat_mode_all :
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    processed = true;
                }
                break;

            // This item shows the no-current-track toast whatever is playing.
            case R.id.goto_current_track :
                Toast.makeText(Audio50370.this,
                               R.string.no_current_track,
                               Toast.LENGTH_LONG).show();

                processed = true;
                break;

            // The list position is saved first, since the expansion result calls
            // restoreListPosition to scroll back to it.
            case R.id.refresh :
                saveListPosition();
                expandPlaylist();
                Analytics.sendEvent("Audio",
                                                   "Refresh",
                                                   "Audio50370");
                Analytics.sendEventToCustomTracker("Audio", "Refresh", null);
                processed = true;
                break;

            // Same text as the share action provider, sent through a plain send intent.
            case R.id.share :
                Intent intent = createShareIntent();
                startActivity(intent);
                processed = true;
                break;

          }

        // Unprocessed items go to the common handler, then to the superclass.
        if (processed || UiHelper.handleCommonMenuItem(this, item))
          return true;

        return super.onOptionsItemSelected(item);
      }

    /**
     * Save the current list position before other activities interrupt the
     * app.
     */
    @Override
    protected void onPause()
      {
        // The tracker's before-pause hook runs ahead of its pause hook and the superclass.
        LifecycleTracker.beforePause();
        LifecycleTracker.onPause(this);
        super.onPause();

        // The first visible row, its top offset, and the playlist's state and index are written to
        // the activity's preferences.
        saveListPosition();

        // Cleared on each pause; onRetainNonConfigurationInstance sets it again during a
        // configuration change.
        retainingConfig = false;
      }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
      {
        super.onPrepareDialog(id, dialog);

        if (id == DLG_TRACK_INFO)
          {
            // Each optional field below follows one rule: a non-empty value shows its heading,
            // separator line and text, and a null or empty one hides all three.
            if (showingTrackInfo &&
                            trackInfoView != null)
              {
                TextView text;

                text = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (text != null)
                  {
                    // A null or empty title shows the track_has_no_title string instead of a
                    // blank.
                    if (trackInfoTitle != null &&
                                    trackInfoTitle.length() > 0)
                      text.setText(trackInfoTitle);
                    else
                      {
                        text.setText(getString(R.string.track_has_no_title));
                      }
                  }

                View heading = trackInfoView
                                .findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null &&
                                trackInfoArtist.length() > 0)
                  {
                    if (heading != null)
                      heading.setVisibility(View.VISIBLE);
                    if (line != null)
                      line.setVisibility(View.VISIBLE);
                    if (text != null)
                      {
                        text.setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                      }
                  }
                else
                  {
                    if (heading != null)
                      heading.setVisibility(View.GONE);
                    if (line != null)
                      line.setVisibility(View.GONE);
                    if (text != null)
                      text.setVisibility(View.GONE);
                  }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                text = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null &&
                                trackInfoAlbum.length() > 0)
                  {
                    if (heading != null)
                      heading.setVisibility(View.VISIBLE);
                    if (line != null)
                      line.setVisibility(View.VISIBLE);
                    if (text != null)
                      {
                        text.setText(trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                      }
                  }
                else
                  {
                    if (heading != null)
                      heading.setVisibility(View.GONE);
                    if (line != null)
                      line.setVisibility(View.GONE);
                    if (text != null)
                      text.setVisibility(View.GONE);
                  }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                text = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                  {
                    if (heading != null)
                      heading.setVisibility(View.VISIBLE);
                    if (line != null)
                      line.setVisibility(View.VISIBLE);
                    if (text != null)
                      {
                        text.setText(trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                      }
                  }
                else
                  {
                    if (heading != null)
                      heading.setVisibility(View.GONE);
                    if (line != null)
                      line.setVisibility(View.GONE);
                    if (text != null)
                      text.setVisibility(View.GONE);
                  }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView) trackInfoView
                                .findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null &&
                                trackInfoShoutcast.length() > 0)
                  {
                    if (heading != null)
                      heading.setVisibility(View.VISIBLE);
                    if (line != null)
                      line.setVisibility(View.VISIBLE);
                    if (text != null)
                      {
                        text.setText(trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                      }
                  }
                else
                  {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                  }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                text = (TextView) trackInfoView
                                .findViewById(R.id.description_text);
                if (trackInfoDescription != null &&
                                trackInfoDescription.length() > 0)
                  {
                    if (heading != null)
                      heading.setVisibility(View.VISIBLE);
                    if (line != null)
                      line.setVisibility(View.VISIBLE);
                    if (text != null)
                      {
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);

                        // The scroll runnable is posted so it runs after the description text has
                        // been laid out.
                        ScrollView scroller = (ScrollView) trackInfoView
                                        .findViewById(R.id.scrollview);
                        if (scroller != null) {
                            scroller.post(new ScrollToPositionRunnable(this, scroller));
                        }
                      }
                  }
                else
                  {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                  }
              }
          }
        else if (id == DLG_GET_TRACK_INFO)
          {
            // The fetcher is chosen by item kind: live streams, asset files and other URIs each
            // use their own task, and the task is stored in trackInfoTask so onDestroy can cancel
            // it.
            AudioItem item = pendingTrackInfoItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    // Live stream
                    pendingTrackInfoItem = item;
                    TrackInfoCallback callback = new TrackInfoCallback(this, item);
                    StreamInfoLoader streamLoader = new StreamInfoLoader(callback);
                    trackInfoTask = streamLoader;
                    streamLoader.execute(item.getUri());
                } else {
                    pendingTrackInfoItem = item;
                    TrackInfoLoadedHandler callback = new TrackInfoLoadedHandler(this, item);
                    if (item.isAsset()) {
                        MetadataLoaderTask metadataTask = new MetadataLoaderTask(callback);
                        trackInfoTask = metadataTask;
                        try {
                            String file = item.getUri();
                            // Asset paths get the playlist folder as a prefix when there is one.
                            // Example: folder audio and file a.mp3 open audio/a.mp3.
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder))
                                file = folder + "/" + file;
                            metadataTask.execute(getAssets().openFd(file));
                        } catch (IOException e) {
                            // When the asset cannot be opened, the task and pending item are
                            // cleared and the error is reported through a posted runnable built
                            // with the item.
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoErrorRunnable(this, item));

                            }
                        }
                    } else {
                        RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
                        trackInfoTask = remoteTask;
                        remoteTask.execute(item.getUri());
                    }
                }
            }
            else {
                // With no pending item, a toast runnable is posted and the missing item is
                // reported to the custom tracker.
                if (handler != null) {
                  handler.post(new TrackInfoToastRunnable(this));
                }

                    Analytics.sendEventToCustomTracker("Audio",
                                                       "Show Track Info",
                                                       "Error (AudioItem null)");
            }
          } else if (id == DLG_ABOUT) {
              // The about dialog's analytics notice is refreshed each time it is shown.
              AboutDialogHelper.updateAnalyticsNotice(dialog);
          }
      }

    /**
     * Check the shuffle and repeat menu items that match the current modes.
     *
     * @param menu The OptionsMenu that was created
     * @return true indicating that menu preparation was successful
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
      {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null)
          {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null)
              {
                MenuItem shuffleItem = null;
                    // Any mode other than SEQUENTIAL checks the shuffle-on item.
                    if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                      shuffleItem = subMenu.findItem(R.id.shuffle_mode_off);
                    } else {
                      shuffleItem = subMenu.findItem(R.id.shuffle_mode_on);
                    }
                if (shuffleItem != null) {
                    shuffleItem.setChecked(true);
                }
              }
          }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null)
          {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null)
              {
                MenuItem repeatItem = null;

                // Starts on the off item, matching the OFF case.
                int repeatMode = R.id.repeat_mode_off;
                RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF:
                        repeatMode = R.id.repeat_mode_off;
                        break;

                    case ONE_TRACK:
                        repeatMode = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        repeatMode = R.id.repeat_mode_all;
                        break;

                }

                repeatItem = subMenu.findItem(repeatMode);
                if (repeatItem != null) {
                    repeatItem.setChecked(true);
                }
              }
          }

        return super.onPrepareOptionsMenu(menu);
      }

    /**
     * Called by the system when the user returns to this activity. Re-expands
     * or reloads the playlist if needed.
     */
    @Override
    protected void onRestart()
      {
        super.onRestart();

        // Only manager-backed playlists are refreshed: an EXPANDED status starts a new expansion,
        // a SAVED one a load with the one-day age limit, and other statuses change nothing.
        if (playlistExpandable)
          {
            LifecycleTracker.onRestart();

            PlaylistStatus status = Audio50370_PlaylistManager
                            .getStoredStatus(this);
            if (status == PlaylistStatus.EXPANDED)
              expandPlaylist();

            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(1000 * 60 * 60 * 24);
            }
          }
      }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
      {
        super.onRestoreInstanceState(savedInstanceState);

        // The list state is held until onResume, when the list can take it.
        listState = savedInstanceState.getParcelable("listState");
      }

    /**
     * Restore the saved state of the list view.
     */
    @Override
    protected void onResume()
      {
        super.onResume();

        if (listState != null)
          {
            // Applied once and cleared, so later resumes keep the user's scroll.
            getListView().onRestoreInstanceState(listState);
            listState = null;
          }

        LifecycleTracker.onResume(this);
      }

    /**
     * Remember that the activity is being recreated for a configuration
     * change.
     */
    @Override
    public Object onRetainNonConfigurationInstance()
      {
        // Marks the coming recreation as a configuration change; onPause clears the flag.
        retainingConfig = true;

        Object state = super.onRetainNonConfigurationInstance();

        return state;
      }

    /**
     * Save the list position and the track info state.
     *
     * @param outstate the Bundle where the activity's state is stored
     */
    @Override
    public void onSaveInstanceState(Bundle outstate)
      {
        super.onSaveInstanceState(outstate);

        // Also kept in listState, which onResume applies and clears.
        listState = getListView().onSaveInstanceState();
        outstate.putParcelable("listState", listState);

        // Only a pending fetch is saved; onCreate treats it, or an open dialog, as pending track
        // info.
        if (pendingTrackInfoItem != null)
          outstate.putParcelable("GettingTrackInfo", pendingTrackInfoItem);

        outstate.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while it shows; otherwise none is
        // saved and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
          View scroller = trackInfoView.findViewById(R.id.scrollview);
          if (scroller != null)
            {
              trackInfoScrollY = scroller.getScrollY();
              outstate.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outstate.putString("TrackInfoTitle", trackInfoTitle);
        outstate.putString("TrackInfoAlbum", trackInfoAlbum);
        outstate.putString("TrackInfoArtist", trackInfoArtist);
        outstate.putString("TrackInfoYear", trackInfoYear);
        outstate.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outstate.putString("TrackInfoDescription", trackInfoDescription);

        // Saved so a recreated activity can show the spinner once its menu exists.
        outstate.putBoolean("StartProgressWhenActionReady",
                            progressPending);
        outstate.putBoolean("NeedRefreshAction", refreshNeeded);
        outstate.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outstate.putString("StatusText", statusText);
      }

    /**
     * Bind to the audio service, register the broadcast receivers and refresh
     * the seek bar.
     */
    @Override
    protected void onStart()
      {
        super.onStart();

        LifecycleTracker.onStart(this);

        UiHelper.refreshActionBar(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getPlayerType(this);

        // bindRequested stops a second bind while the first is still connecting; onStop resets
        // both flags.
        if (!serviceBound && !bindRequested)
          {
            bindRequested = true;
            Intent intent = new Intent(
                "com.zallevik.freeapps.bestandroidquranforfree.audio.action.START", null,
                Audio50370.this,
                                       AudioService.class);
            intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.PLAYER_TYPE",
                            0);
            bindService(intent, serviceConnection,
                        Context.BIND_AUTO_CREATE);
          }

        // Each receiver is created and registered only if absent, and onStop unregisters and nulls
        // it, so every registration pairs with one unregistration.
        if (audioServiceReceiver == null)
          {
            IntentFilter filter = new IntentFilter("com.zallevik.freeapps.bestandroidquranforfree.broadcast.STATE_CHANGED");
            filter.addAction("com.zallevik.freeapps.bestandroidquranforfree.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.zallevik.freeapps.bestandroidquranforfree.broadcast.POSITION_CHANGED");
            filter.addAction("com.zallevik.freeapps.bestandroidquranforfree.broadcast.TRACK_CHANGED");
            filter.addAction("com.zallevik.freeapps.bestandroidquranforfree.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Audio50370$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
          }

        // Ringtone results come back on this filter; the receiver gets this activity.
        if (ringtoneReceiver == null)
          {
            IntentFilter filter = new IntentFilter(
                            "com.zallevik.freeapps.bestandroidquranforfree.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.zallevik.freeapps.bestandroidquranforfree.SetRingtoneService.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Audio50370$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
          }

        // All five manager broadcasts share one receiver, which sorts them by action.
        if (playlistManagerReceiver == null)
          {
            IntentFilter filter = new IntentFilter("com.zallevik.freeapps.bestandroidquranforfree.Audio50370.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.zallevik.freeapps.bestandroidquranforfree.Audio50370.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.zallevik.freeapps.bestandroidquranforfree.Audio50370.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.zallevik.freeapps.bestandroidquranforfree.Audio50370.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.zallevik.freeapps.bestandroidquranforfree.Audio50370.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Audio50370$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
          }

            // The seek bar is refreshed even before the service connects; without a service it is
            // only disabled.
            refreshSeekBar();

        Analytics.trackActivityView(this, "Audio");
      }

    /**
     * Save the playlist if needed, unbind from the service and unregister the
     * receivers.
     */
    @Override
    protected void onStop()
      {
        super.onStop();

        // An expandable playlist is saved unless the manager is already saving or expanding.
        if (playlistExpandable &&
            !Audio50370_PlaylistManager.isSavingOrExpanding(this))
          savePlaylist();

        // The status sync task is cancelled with interruption when the screen leaves view.
        if (cacheTask != null){
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // Unbinding resets both bind flags so the next onStart binds again.
        if (serviceBound)
          {
            unbindService(serviceConnection);
            serviceBound = false;
            bindRequested = false;
          }

        if (audioServiceReceiver != null)
          {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
          }
        if (ringtoneReceiver != null)
          {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
          }
        if (playlistManagerReceiver != null)
          {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
          }

        // View references are dropped so later lookups find the views again.
        trackTitleView = null;
        seekBar = null;
        // The spinner is removed and any pending request to show it is cleared.
        hideProgressAction();

        LifecycleTracker.onStop();

        Analytics.onActivityStop(this);
      }

    @Override
    protected void onUserLeaveHint()
      {
      }

    // The View.OnClickListener interface method

    /**
     * Handle user button presses for the player controls on the main screen.
     *
     * @param v the View that was clicked
     */
    @Override
    public void onClick(View v)
      {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play)
            {
                // Play hands this playlist to the service, then sends the play action with the
                // playlist's current index, or 0 without a playlist.
                AudioService service = audioService;
                if (service != null)
                {
                    service.setPlaylist(playlist);
                    service.applyPlaylist();

                    Intent intent = new Intent(service.getPlayAction(),
                            null, Audio50370.this, service.getClass());

                    int index = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.TRACK_INDEX", index);

                    intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.PLAYER_TYPE", 0);
                    startService(intent);

                    Analytics.sendEvent("Audio", "Play", "Audio50370");
                }
            }
            else if (id == R.id.pause)
            {
                AudioService service = audioService;
                if (service != null)
                {
                    // Pause is sent as a start command with the service's pause action.
                    Intent intent = new Intent(service.getPauseAction(),
                            null, Audio50370.this, service.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop)
            {
                AudioService service = audioService;
                if (service != null)
                {
                    Intent intent = new Intent(service.getStopAction(),
                            null, Audio50370.this, service.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev)
            {
                // While the service plays this playlist, previous and next go to the service;
                // otherwise only the selection in the local playlist moves and the list redraws.
                if (isPlayingPlaylist())
                {
                    Intent intent = new Intent(audioService.getPreviousAction(),
                            null, Audio50370.this, audioService.getClass());
                    startService(intent);
                }
                else
                {
                    if (playlist != null)
                    {
                        playlist.moveToPrevious();

                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }
            else if (id == R.id.next)
            {
                if (isPlayingPlaylist())
                {
                    Intent intent = new Intent(audioService.getNextAction(),
                            null, Audio50370.this, audioService.getClass());
                    startService(intent);
                }
                else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceReason.MANUAL);

                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }
            else if (id == R.id.indicator_shuffle_box)
            {
                // The shuffle box toggles between the two modes with a short confirmation toast.
                PlaylistMode mode = getPlaylistMode();
                if (mode == PlaylistMode.SEQUENTIAL)
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                else
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
            }

            else if (id == R.id.indicator_repeat_box)
            {
                // The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each step with
                // a toast.
                RepeatMode mode = getRepeatMode();
                switch (mode)
                {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
      }

    /**
     * Handle events triggered by the context menu. When one of its options is
     * selected perform the requested action.
     *
     * @param item the menu item that was selected
     * @return true indicating that the selection was handled
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
      {
        boolean processed = false;

        // The item id holds the row position from onCreateContextMenu; -1 is skipped, and
        // listOffset turns the rest into a playlist index.
        int index = item.getItemId();
        if (index != -1)
          {
            index += listOffset;
            Intent intent;

                // The group id picks the action. Each listed group counts as handled even when its
                // flag or checks stop it, so the superclass sees only ids of -1 and unlisted
                // groups.
                switch (item.getGroupId())
                  {
                    case 1 :
                        if (ringtoneEnabled)
                          {
                            setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                          }
                        processed = true;
                        break;

                    case 2 :
                        if (notificationEnabled)
                          {
                            setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                          }
                        processed = true;
                        break;

                    case 3 :
                        if (alarmEnabled)
                          {
                            setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                          }
                        processed = true;
                        break;

                    // Share builds its text from the chosen item, falling back to the app title
                    // when the item gives no title or path.
                    case 4 :
                        if (shareEnabled)
                          {
                            Intent i = null;

                            if (playlist != null)
                              {
                                AudioItem audioItem = playlist.getItem(index);

                                if (audioItem != null)
                                  {
                                    String title = buildTrackTitle(audioItem);
                                    if (title.length() == 0) {
                                        title = getString(R.string.listening_to, UiHelper.getAppTitle(this, themeId));
                                    }

                                    i = new Intent(Intent.ACTION_SEND);
                                    i.setType("text/plain");
                                    i.putExtra(Intent.EXTRA_TEXT, title);
                                }
                                else {
                                  Toast.makeText(this,
                                                                  R.string.error_could_not_get_selected_item,
                                                                  Toast.LENGTH_LONG)
                                                  .show();
                                }
                              }
                            else
                              {
                                Toast.makeText(this,
                                                                R.string.error_no_playlist,
                                                                Toast.LENGTH_LONG)
                                                .show();
                              }

                            if (i != null)
                              {
                                startActivity(i);
                              }
                          }
                        processed = true;
                        break;

                    // Track info stores the item and opens the spinner dialog; onPrepareDialog
                    // starts the fetch.
                    case 6 :
                        if (playlist != null)
                          {
                            AudioItem infoItem = playlist.getItem(index);

                            if (infoItem != null)
                              {
                                pendingTrackInfoItem = infoItem;
                                showDialog(DLG_GET_TRACK_INFO);
                              }
                          }
                        processed = true;
                        break;

                    // Groups 11 and 12 download a cacheable, non-live item, through the bound
                    // cache service or by a DOWNLOAD intent; 11 asks for autoplay and 12 does not.
                    case 11 :
                        if (playlist != null)
                          {
                            AudioItem cacheItem = playlist.getItem(index);
                            if (cacheItem != null && cacheItem.isCacheable() &&
                                            !cacheItem.getTrackType().isLiveStream())
                              {
                                if (cacheService != null)
                                  {
                                    cacheService.downloadItem(cacheItem.getUri(), false, true);
                                  }
                                else
                                  {
                                    intent = new Intent("com.zallevik.freeapps.bestandroidquranforfree.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.FROM_URI", cacheItem.getUri());
                                    intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.AUTOPLAY", true);

                                    startService(intent);
                                  }

                                Analytics.sendEvent("Audio", "Play", "Audio50370");
                              }
                          }
                        processed = true;
                        break;

                    case 12 :
                        if (playlist != null)
                          {
                            AudioItem cacheItem = playlist.getItem(index);
                            if (cacheItem != null && cacheItem.isCacheable() &&
                                            !cacheItem.getTrackType().isLiveStream())
                              {
                                if (cacheService != null)
                                  {
                                    cacheService.downloadItem(
                                        cacheItem.getUri(), false, false);
                                  }
                                else
                                  {
                                    intent = new Intent("com.zallevik.freeapps.bestandroidquranforfree.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.FROM_URI", cacheItem.getUri());
                                    intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.AUTOPLAY", false);

                                    startService(intent);
                                  }
                              }
                          }
                        processed = true;
                        break;

                    // Cancelling a download needs the bound cache service; without it nothing
                    // happens.
                    case 13 :
                        if (playlist != null)
                          {
                            if (cacheService != null)
                              {
                                AudioItem clearItem = playlist.getItem(index);
                                if (clearItem != null) {
                                    cacheService.cancelDownload(clearItem.getUri());
                                }
                              }

                          }
                        processed = true;
                        break;

                    // Groups 14 and 15 both play the chosen track and log the play.
                    case 14 :
                        playTrack(index);
                        Analytics.sendEvent("Audio",
                                                           "Play",
                                                           "Audio50370");
                        processed = true;
                        break;

                      case 15:
                          playTrack(index);
                          Analytics.sendEvent("Audio",
                                  "Play",
                                  "Audio50370");
                          processed = true;
                          break;

                    // Pause and stop, groups 16 and 17, act only when the service holds this
                    // playlist and the chosen row is its current track.
                    case 16 :
                        if (audioService != null && playlist != null)
                          {
                            if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                            playlist.isCurrentIndex(index))
                              {
                                audioService.applyPlaylist();
                                audioService.setAutoPlay(false);

                                intent = new Intent(audioService.getPauseAction(),
                                                    null, Audio50370.this,
                                                    audioService.getClass());
                                startService(intent);
                              }
                          }
                        processed = true;
                        break;

                    case 17 :
                        if (audioService != null && playlist != null)
                          {
                            if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                            playlist.isCurrentIndex(index))
                              {
                                audioService.applyPlaylist();
                                audioService.setAutoPlay(false);

                                    intent = new Intent(audioService.getStopAction(),
                                                    null, Audio50370.this, audioService.getClass());
                                startService(intent);
                              }
                          }
                        processed = true;
                        break;

                    // Restart seeks the service to 0 when the row is this playlist's current track
                    // there, and sets the item's cache progress to 0; for any other row only the
                    // cache progress is reset, which needs the cache service.
                    case 18 :
                        if (audioService != null && playlist != null)
                          {
                            boolean restarted = false;
                            if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                            playlist.isCurrentIndex(index))
                              {
                                audioService.applyPlaylist();
                                audioService.setAutoPlay(false);
                                audioService.seekTo(0);
                                if (cacheService != null)
                                  {
                                    cacheService.setProgress(
                                            playlist.getItemKey(index), 0);
                                  }
                                restarted = true;
                              }
                            else if (cacheService != null)
                              {
                                cacheService.setProgress(playlist.getItemKey(index), 0);
                                restarted = true;
                              }

                                // The list redraws only when something was reset.
                                if (restarted) {
                                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                          }
                        processed = true;
                        break;

                    // Delete goes through the bound cache service, or a DELETE intent when none is
                    // bound.
                    case 19 :
                        if (playlist != null)
                          {
                            AudioItem cacheItem = playlist.getItem(index);
                            if (cacheItem != null)
                              {
                                if (cacheService != null)
                                  {
                                    cacheService.deleteItem(cacheItem.getUri());
                                  }
                                else
                                  {
                                    intent = new Intent("com.zallevik.freeapps.bestandroidquranforfree.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.FROM_URI", cacheItem.getUri());

                                    startService(intent);
                                  }
                              }
                          }
                        processed = true;
                        break;

                  }
          }

        // Only ids of -1 and unlisted groups reach the superclass.
        if (!processed) {
          return super.onContextItemSelected(item);
        }

        return true;
      }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data)
      {
        super.onActivityResult(requestCode, resultCode, data);
      }

    private Intent createShareIntent()
      {
        String title = "";
        // With a track in the service, the now-playing text is used unless it is empty or the
        // no-track string; otherwise the playlist's current item is described by buildTrackTitle.
        if (audioService != null && audioService.hasTrack()) {
          title = audioService.getNowPlayingText();
          if (title != null && title.length() > 0 &&
              !title.equals(getString(R.string.no_track)))
            title = getString(R.string.listening_to, title);
          else {
            title = "";
          }

          AudioItem item = audioService.getCurrentItem();
          // The item's URI is appended, after a space when text comes before it, if the item
          // allows it in shares.
          if ((item != null) && item.includeUriInShare())
            {
              if (title.length() > 0) {
                  title += " ";
              }
              title += item.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
          title = buildTrackTitle(playlist.getCurrentItem());
        }

        // Falls back to the listening_to text with the app title.
        if (title.length() == 0) {
          title = getString(R.string.listening_to, UiHelper.getAppTitle(this, themeId));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, title);
        return intent;
      }

    private boolean hasPhoneService()
      {
        // A missing telephony manager counts as phone service; only PHONE_TYPE_NONE counts as
        // none.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (telephonyManager == null ||
                        telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
      }

    /**
     * Show the given text in the track title view and remember it as the
     * status text.
     *
     * @param message a String containing the text to show to the user
     */
    final void setTrackTitle(String message)
      {
        // The status text is stored even when the view is missing, so it can still be saved and
        // compared later.
        statusText = message;

        // The view is looked up lazily because onStop and playTrack clear the reference.
        if (trackTitleView == null) {
          trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
          trackTitleView.setText(message);
        }
      }

    /**
     * Select the track at the given index, hand the playlist to the service
     * and ask it to play that track.
     */
    private void playTrack(int index)
      {
          // The index is set on the playlist before it is handed to the service.
          if (playlist != null) {
              playlist.setCurrentIndex(index);
          }

          // The item comes from the list adapter at the same index; without an item nothing is
          // sent.
          AudioItem item = (AudioItem)getListAdapter().getItem(index);
          if (item != null)
          {
              if (audioService != null) {
                  audioService.setPlaylist(playlist);
                  audioService.applyPlaylist();
                  audioService.setAutoPlay(false);

                Intent intent = new Intent(audioService.getPlayAction(),
                        null, Audio50370.this, audioService.getClass());
                // The play intent carries the chosen index in TRACK_INDEX.
                intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.TRACK_INDEX", index);
                startService(intent);

                // Cleared so the next refresh reads the title view again and fills it from the
                // service.
                trackTitleView = null;

                // When not bound yet, the same intent is also used to bind; once bound, the seek
                // bar is refreshed straight away.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                }
                else {
                  refreshSeekBar();
                }
            }
        }
      }

    /**
     * Maps a RingtoneManager type to its label for toasts; any other type throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeLabel(int type){
      String typestr = "";

          switch(type){
              case RingtoneManager.TYPE_ALARM:
                  typestr = getString(R.string.alarm_sound);
                  break;
              case RingtoneManager.TYPE_NOTIFICATION:
                  typestr = getString(R.string.notification_sound);
                  break;
              case RingtoneManager.TYPE_RINGTONE:
                  typestr = getString(R.string.ringtone);
                  break;
              default:
                  throw new IllegalArgumentException("Invalid type: " + type);
              }

      return typestr;
    }

    /**
     * Looks up the elapsed-time view once and reuses it; also used by the audio service receiver.
     */
    void setCurrentTime(String time) {
        if (currentTimeView == null)
          currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(time);
    }

   private void setTotalTime(String time) {
        if (totalTimeView == null)
          totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null)
            totalTimeView.setText(time);
    }

    /**
     * Show the pause button while this playlist is playing, otherwise the play
     * button.
     */
    void updatePlayPauseButtons(boolean playing)
      {
        // Pause shows only when playing and the service holds this playlist; exactly one of the
        // two buttons is visible when both exist.
        boolean showPause = playing && isPlayingPlaylist();

        if (playButton == null)
          playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
          {
            if (showPause)
              playButton.setVisibility(View.GONE);
            else
              playButton.setVisibility(View.VISIBLE);
          }

        if (pauseButton == null)
          pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
          {
            if (showPause)
              pauseButton.setVisibility(View.VISIBLE);
            else
              pauseButton.setVisibility(View.GONE);
          }
      }

    private void updateShuffleIndicator(PlaylistMode mode)
      {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null)
          {
            // Any mode other than SHUFFLE shows the off drawable.
            switch (mode)
              {
                  case SEQUENTIAL:
                      imageView.setImageDrawable(getResources().
                              getDrawable(R.drawable.ic_indicator_shuffle_off));
                      break;

                  case SHUFFLE:
                      imageView.setImageDrawable(getResources().
                              getDrawable(R.drawable.ic_indicator_shuffle_on));
                      break;

                  default:
                      imageView.setImageDrawable(getResources().
                              getDrawable(R.drawable.ic_indicator_shuffle_off));
              }
          }
      }

    /**
     * Put the local and the service's playlist in either the shuffle or the
     * sequential mode and store the mode.
     */
    private void setPlaylistMode(PlaylistMode mode, String message)
      {
        // Both the local playlist and the service's playlist get the mode.
        Playlist localPlaylist = playlist;
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;

        if (localPlaylist != null) {
          localPlaylist.setPlaylistMode(mode);
            // Turning shuffle on reshuffles the local playlist each time, even if it was already
            // shuffled.
            if (mode == PlaylistMode.SHUFFLE) {
                localPlaylist.shuffle();
            }
        }

        if (servicePlaylist != null) {
          servicePlaylist.setPlaylistMode(mode);
            // The service's playlist is shuffled only when there is no local playlist or the two
            // orders differ, so a playlist sharing the local order is not shuffled again.
            if (mode == PlaylistMode.SHUFFLE &&
                    (localPlaylist == null ||
                            !servicePlaylist.hasSameOrder(localPlaylist))) {
                servicePlaylist.shuffle();
            }
          }

        updateShuffleIndicator(mode);

        // Store the new mode
          SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
          if (prefs != null) {
              SharedPreferences.Editor editor = prefs.edit();
              if (editor != null) {
                  // Stored by enum name; getPlaylistMode parses it back with valueOf.
                  editor.putString(PREF_PLAYLIST_MODE, mode.name());
                  editor.commit();
              }
          }

        if (message != null && message.length() > 0)
          showToast(message);
      }

    private void updateRepeatIndicator(RepeatMode mode)
      {
        ImageView imageView;

        imageView = (ImageView) findViewById(R.id.indicator_repeat);
          if (imageView != null) {
              // Unknown modes fall back to the off drawable.
              switch (mode) {
                  case OFF:
                      imageView.setImageDrawable(getResources().
                              getDrawable(R.drawable.ic_indicator_repeat_off));
                      break;
                  case ALL_TRACKS:
                      imageView.setImageDrawable(getResources().
                              getDrawable(R.drawable.ic_indicator_repeat_all));
                      break;
                  case ONE_TRACK:
                      imageView.setImageDrawable(getResources().
                              getDrawable(R.drawable.ic_indicator_repeat_one));
                      break;
                  default:
                      imageView.setImageDrawable(getResources().
                              getDrawable(R.drawable.ic_indicator_repeat_off));

              }
          }
      }

    /**
     * Set the repeat mode on the service and the playlist and store it.
     *
     * @param message the text to show to the user as confirmation
     */
    private void setRepeatMode(RepeatMode mode, String message) {
      // The service's repeat mode is set directly, separately from the local playlist's.
      if (audioService != null){
        audioService.setRepeatMode(mode);
      }

      if (playlist != null) {
          playlist.setRepeatMode(mode);
      }

        updateRepeatIndicator(mode);

        // Store the new mode
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // commit writes at once, so getRepeatMode reads the new value straight after.
                editor.putString(PREF_REPEAT_MODE, mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
          showToast(message);
        }
      }

    private void showToast(String msg)
      {
        if (msg != null && msg.length() > 0)
          {
            // Reuse a single Toast so that successive taps just update its text.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null)
              {
                toast.setText(msg);
                toast.show();
              }
          }
      }

    /**
     * True when the bound service holds a playlist that isSamePlaylist matches to this one; most
     * screen updates from the service depend on it.
     */
    final boolean isPlayingPlaylist() {
      return (audioService != null && playlist != null &&
          playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Save the first visible list position and the playlist's state.
     */
    private void saveListPosition()
      {
        // The first visible row and its pixel offset from the list top let restoreListPosition
        // scroll back exactly. Example: row 5 scrolled 20 px up stores listIndex 5 and listTop
        // -20.
        int index = getListView().getFirstVisiblePosition();
        int top = 0;

        View v = getListView().getChildAt(0);
        if (v != null) {
            top = v.getTop();
        }

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null)
          {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
              {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);

                if (playlist != null) {
                    // With a playlist, its player state name and current index are stored in the
                    // same preferences.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
              }
          }
      }

    /**
     * Set or update the list adapter and restore the saved list position.
     */
    void restoreListPosition(final ListView l)
      {
        if (l != null)
          {
            // The first call creates the adapter; later calls put the current playlist into the
            // existing one.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio50370));
            } else {
              PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null)
              {
                int position = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);

                // Defaults of 0 and 0 scroll to the top when nothing was saved.
                getListView().setSelectionFromTop(position, top);
              }

            // After a sync request, track 0 starts when the service is idle, or stopped on another
            // playlist. pendingAutoPlay is cleared either way.
            if (pendingAutoPlay && playlist != null && audioService != null)
              {
                final boolean serviceHasPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                if (audioService.isIdle() || (audioService.isStopped() && !serviceHasPlaylist))
                  {
                    playTrack(0);
                  }

                pendingAutoPlay = false;
              }
          }
      }

    /**
     * Update the seek bar, the time views and the play/pause buttons from the
     * state of the service.
     */
    final void refreshSeekBar()
      {
        // The seek bar is looked up on each call, since onStop clears it.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // Only while the service holds this playlist is the bar enabled and filled; otherwise
            // it is disabled and left as is.
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);

                if (audioService.hasTrack()) {
                    // The bar's max is the track duration, so progress uses the same unit as the
                    // service's position.
                    int max = audioService.getDuration();
                    seekBar.setMax(max);

                    // The title is filled from the service only if the title view has not been
                    // found since the last reset.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int position = audioService.getPosition();
                    // A position or duration of -1 shows 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);

                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);

                        setCurrentTime("0:00");
                    }

                    int duration = audioService.getDuration();
                    if (duration != -1) { setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        // While playing, seekUpdater is posted after 1000 ms to move the bar
                        // again.
                        seekBar.postDelayed(seekUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // A new listener built with this activity replaces the previous one on every
                // refresh.
                seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener(
                        this));

                this.updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }

        }
      }


    /**
     * Runnable posted by refreshSeekBar; built with this activity.
     */
    Runnable seekUpdater = new ProgressUpdater(this);

    void resetSeekBar()
      {
        // Unlike refreshSeekBar, this looks the bar up only when the field is null.
        if (seekBar == null)
          seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
          seekBar.setProgress(0);
        setCurrentTime("0:00");
      }

    void hideLoadingIndicator()
      {
        // Stopping the blinker and forcing the view visible keeps a blink from leaving the time
        // hidden; both need the time view to have been found.
        if (timeBlinker != null && currentTimeView != null)
          {
            timeBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
          }
      }

    void showLoadingIndicator()
      {
        if (timeBlinker != null)
          timeBlinker.start();
      }

    void refreshModeIndicators()
      {
        // Both indicators follow the stored modes rather than the playlist's.
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
      }

    boolean isCached(String uri)
      {
        // True only with a bound cache service, a non-empty URI, and an existing file at the
        // service's path for it.
        return cacheService != null && uri != null && uri.length() > 0 &&
                new File(cacheService.getPath(uri)).exists();
      }

    final RepeatMode getRepeatMode()
      {
        RepeatMode mode = null;
        // The stored name is parsed with valueOf, with OFF as the default when nothing is stored.
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        if (prefs != null)
          mode = RepeatMode.valueOf(prefs.getString(PREF_REPEAT_MODE, RepeatMode.OFF.name()));

        if (mode == null)
          {
            if (playlist != null)
              mode = playlist.getRepeatMode();
            else if (audioService != null)
              mode = audioService.getRepeatMode();
            else
              mode = RepeatMode.OFF;
          }
        return mode;
      }

    final PlaylistMode getPlaylistMode()
      {
        PlaylistMode mode = null;
        // The stored name is parsed with valueOf, with SEQUENTIAL as the default when nothing is
        // stored.
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        if (prefs != null)
          mode = PlaylistMode.valueOf(prefs.getString(PREF_PLAYLIST_MODE, PlaylistMode.SEQUENTIAL.name()));

        if (mode == null)
          {
            if (playlist != null)
              mode = playlist.getPlaylistMode();
            else if (audioService != null)
              mode = audioService.getPlaylistMode();
            else
              mode = PlaylistMode.SEQUENTIAL;
          }
        return mode;
      }

    /**
     * Show the refresh progress in the action bar, or remember to show it once
     * the menu is ready.
     */
    private void showProgressAction()
      {
        // Without the refresh item yet, the request is kept in progressPending and replayed by
        // onCreateOptionsMenu.
        if (refreshItem != null)
          {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
          }
        else
          {
            progressPending = true;
          }
      }

    final void hideProgressAction()
      {
        // Also clears a pending request, so a later menu creation shows no spinner.
        if (refreshItem != null)
          refreshItem.setActionView(null);
        progressPending = false;
      }

    final void savePlaylist()
      {
        Intent intent = new Intent("com.zallevik.freeapps.bestandroidquranforfree.Audio50370.PlaylistManager.action.SAVE",
                null, this, Audio50370_PlaylistManager.class);
        intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // The playlist reaches the manager through a static holder set before the service starts;
        // only the filename travels in the intent.
        Audio50370_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
      }

    final void expandPlaylist() {
        Intent intent = new Intent("com.zallevik.freeapps.bestandroidquranforfree.Audio50370.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio50370_PlaylistManager.class);

        // The new playlist holds only id, modes and activity name; the track arrays go as resource
        // ids in the intent.
        Playlist p = (new PlaylistBuilder(this))
                .setId(PLAYLIST_PATH)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setActivityClassName(getClass().getName())
                .build();
        if (p != null) {
            Audio50370_PlaylistManager.setCurrentPlaylist(p);

            intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.FILES_RES_ID", R.array.Audio50370_track_files);
            intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio50370_track_titles);
            intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio50370_track_descriptions);
            intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio50370_track_types);
            intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            // The manager is asked to save the result after expanding.
            intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            // The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
            showProgressAction();
        } else {
            // If the builder gives nothing, the list falls back to the current playlist and saved
            // position.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            restoreListPosition(getListView());
        }
    }

    /**
     * Carry the service's current track over to the given playlist and hand
     * that playlist to the service.
     */
    void syncPlaylist(Playlist remotePlaylistSource)
      {
        AudioService service = audioService;
        // Nothing happens without a service or a source playlist.
        if (service != null && remotePlaylistSource != null)
          {
            Playlist remotePlaylist = service.getPlaylist();
            if (remotePlaylist != null)
              {

                // When the service's playlist is not identical to the activity's one, the source
                // is synced only if it is the same playlist; a different one returns early and
                // leaves the service's playlist in place.
                if (!remotePlaylist.isIdenticalTo(playlist))
                  {
                    if (remotePlaylist.isSamePlaylist(remotePlaylistSource))
                      {
                        int remoteSelection = remotePlaylist.getCurrentIndex();
                        int selection = -1;

                        // The service's index is kept only if it points at the item the service is
                        // playing; otherwise that item is looked up in the source, first as an
                        // item and then by URI. Example: service index 4 while its current item
                        // sits at source index 2 selects 2.
                        if ((remoteSelection == -1) ||
                            (!AudioItem.areSame(remotePlaylist.getItem(remoteSelection), service.getCurrentItem())))
                          {
                            AudioItem item = service.getCurrentItem();
                            if (item != null)
                              {
                                selection = remotePlaylistSource.indexOf(item);
                                if (selection == -1) {
                                    selection = remotePlaylistSource.indexOfUri(item.getUri());
                                }
                              }
                          }
                        else {
                            selection = remoteSelection;
                        }

                        // An index that was not found, -1, leaves the source's current index
                        // unchanged.
                        if (remotePlaylistSource.isValidIndex(selection)) {
                            remotePlaylistSource.setCurrentIndex(selection);
                        }
                      }
                    else {
                        return;
                    }
                  }

                  // The service's state is copied onto the source whenever the service had a
                  // playlist.
                  remotePlaylistSource.setPlayerState(service.getState());
              }

            // The source then becomes the service's playlist, also when the service had none.
            service.setPlaylist(remotePlaylistSource);
            service.applyPlaylist();
          }
      }
  }
