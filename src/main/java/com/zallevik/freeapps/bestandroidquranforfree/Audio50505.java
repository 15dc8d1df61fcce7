/*
 * Runs a list screen for one fixed audio playlist and drives playback through a bound
 * AudioService, sending play, pause, stop, previous and next as intents to that service. The
 * playlist is either built straight from array resources, or loaded, expanded and saved by a
 * separate playlist-manager service, which reports back through broadcasts that
 * PlaylistManagerReceiver handles. AudioServiceReceiver keeps the seek bar, time labels, title and
 * play/pause buttons in step with the service, but only while the service holds this activity's
 * playlist. Shuffle and repeat modes are stored in a shared preferences file and pushed to both
 * the local and the service playlist. A long-press context menu offers ringtone, notification,
 * alarm, share and track-info actions, and the info is loaded through dialogs 3 and 2.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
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

public class Audio50505 extends SherlockListActivity implements View.OnClickListener {
	static boolean debugMode = true;

	/**
	 * The field is static, so every instance of this activity uses the same helper; onCreate asks
	 * it whether the action bar's home button should act as up.
	 */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

	Playlist playlist;
	/**
	 * Added to each list position to get a playlist index, in item clicks, context menu creation
	 * and context menu handling. Nothing in this class assigns it, so it keeps 0 and a tapped row
	 * at position 5 maps to playlist index 5.
	 */
	private int listOffset;
	/**
	 * -1 means the theme is not resolved yet. onCreate fills it only while it is still -1, and it
	 * is then used to theme the action bar and to get the app title for fallback share text.
	 */
	int themeId = -1;
	/**
	 * Display rotation captured at the end of onCreate; it stays -1 when no default display is
	 * returned.
	 */
	private int rotation = -1;
	private PlaylistManagerReceiver playlistReceiver;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;

	/**
	 * Replaced in onStart by the player type stored in preferences.
	 */
	private PlayerType audioSourceType = PlayerType.STREAM;

	/**
	 * The first four flags decide which items onCreateContextMenu adds and whether
	 * onContextItemSelected acts on them. shareMenuEnabled decides whether the share action stays
	 * in the options menu.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	boolean blinkVisible = false;

	/**
	 * Main-thread handler that onPrepareDialog uses to post the track-info error and toast
	 * runnables.
	 */
	private final Handler handler = new Handler();

	AudioCacheService audioCacheService;
	AudioService audioService;
	/**
	 * onStop clears both flags together after unbindService, so the next onStart issues a fresh
	 * bind.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;

	/**
	 * This connection is the one passed to bindService in onStart and playTrack, and the one
	 * unbound in onStop.
	 */
	private ServiceConnection serviceConnection = new AudioServiceConnection2(this);

	private ServiceConnection cacheServiceConnection = new CacheServiceConnection2(this);

	/**
	 * The seek bar and current-time view are package-visible so the listener and runnables given
	 * this activity can reach them. onStop nulls seekBar, and updateSeekBar looks it up again.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView, trackTitleView;
	private ImageView backgroundImage;
	/**
	 * When true, bindListAdapter starts track 0 once both a playlist and the service exist, and
	 * then clears it. onCreate resets it to false.
	 */
	boolean pendingAutoPlay;
	/**
	 * List scroll state read from the bundle in onRestoreInstanceState, then applied and cleared
	 * in onResume.
	 */
	private Parcelable listState;
	/**
	 * refreshMenuItem is non-null only while the options menu keeps the refresh action.
	 * progressWhenReady records a request to show refresh progress that was made before that item
	 * existed, and onCreateOptionsMenu honours it.
	 */
	private MenuItem refreshMenuItem;
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	private boolean progressWhenReady;
	/**
	 * Last text given to the title view. It is saved across recreation, and receivers compare it
	 * with the no_track string to decide whether to blank the title when playback stops.
	 */
	String statusText;
	boolean cacheServiceBound;
	/**
	 * Set true in onRetainNonConfigurationInstance and back to false in onPause.
	 */
	private boolean retainingConfiguration;

	private ImageButton playButton, pauseButton;

	private Toast toast = null;

	/**
	 * Blinking indicator that starts when playback pauses and stops on Preparing, Playing or
	 * Stopped. Its runnable is built around this activity.
	 */
	LoadingIndicator loadingIndicator = new LoadingIndicator(new IndicatorBlinkRunnable(this));

	/**
	 * Posted on the seek bar with a 1000 ms delay by updateSeekBar whenever the service is
	 * playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable(this);

	/**
	 * Shared formatter for both the position and the duration labels.
	 */
	private static String simplifiedTimeFormat(int time) {
		return TimeFormatter.format(time);
	}

	/**
	 * Builds "Title (author, composer, recording)" from whichever parts are non-empty. For
	 * example, only a composer C and recording R give "Title (C, R)". With no title, the URI alone
	 * is used, or "" when the URI is empty. A non-empty result is wrapped in the listening_to
	 * string.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String nowPlaying;
		if (item != null) {
			nowPlaying = item.getTitle();
			if (nowPlaying != null && nowPlaying.length() > 0) {
				final String author = item.getArtist();
				final String composer = item.getAlbum();
				final String recording = item.getYear();

				// Each part counts only when it is non-null and non-empty, so an empty field adds
				// neither text nor a separator.
				boolean hasAuthor = (author != null && author.length() > 0);
				boolean hasComposer = (composer != null && composer.length() > 0);
				boolean hasRecordingInfo = (recording != null && recording.length() > 0);

				// With author A and recording R but no composer, the text becomes "Title (A, R)".
				// With only author A it becomes "Title (A)".
				if (hasAuthor || hasComposer || hasRecordingInfo) {
					nowPlaying = nowPlaying + " (";
					if (hasAuthor) {
						nowPlaying = nowPlaying + author;

						if (hasComposer) {
							nowPlaying = nowPlaying + ", " + composer;
						}

						if (hasRecordingInfo) {
							nowPlaying = nowPlaying + ", " + recording;
						}
					} else if (hasComposer) {
						nowPlaying = nowPlaying + composer;
						if (hasRecordingInfo) {
							nowPlaying = nowPlaying + ", " + recording;
						}
					} else if (hasRecordingInfo) {
						nowPlaying = nowPlaying + recording;
					}

					nowPlaying = nowPlaying + ")";
				}

				// With title T, no extra parts, and an item flagged to include its URI, the result
				// is "T u", where u is the URI, joined by one space.
				if (item.includeUriInShare()) {
					if (nowPlaying.length() > 0) {
						nowPlaying = nowPlaying + " ";
					}

					nowPlaying = nowPlaying + item.getUri();
				}
			} else {
				// With no title the URI stands in alone. includeUriInShare is not consulted on
				// this path.
				nowPlaying = item.getUri();
				if (nowPlaying == null || nowPlaying.length() <= 0) {
					nowPlaying = "";
				} else {
					nowPlaying = item.getUri();
				}
			}
		} else {
			nowPlaying = "";
		}

		// The text is inserted into the listening_to format string. An empty result stays empty so
		// callers can test its length and fall back to the app title.
		return nowPlaying.length() == 0 ? "" : getString(R.string.listening_to, nowPlaying);
	}

	/**
	 * Checks these conditions in order: shared storage is mounted, a playlist exists, the index is
	 * valid, the track is not a live stream, and, for the ringtone type only, the device has a
	 * phone. The first failing check shows a toast and stops. Otherwise the track, the playlist
	 * folder and the type go to SetRingtoneService. Its RINGTONE_SET and ERROR broadcasts go to
	 * the receiver registered in onStart.
	 */
	private void setRingtone(int location, int ringtoneType) {
		/*ensure that the device has shared storage*/
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Playlist pl = playlist;
			if (pl != null) {
				// The index is validated before getItem, so an out-of-range location leads to the
				// "could not get selected item" toast rather than a lookup.
				AudioItem track = pl.isValidIndex(location) ? pl.getItem(location) : null;
				if (track != null) {
					/*live streams can't be set*/
					if (!track.getTrackType().isLiveStream()) {
						/*ensure that the device has a phone before setting a ring tone*/
						if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							// Notification and alarm sounds can be set without telephony; only
							// TYPE_RINGTONE needs a phone.
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
							return;
						}

						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.SetRingtoneService.AUDIO_ITEM", track);
						intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.SetRingtoneService.AUDIO_FOLDER", pl.getFolder());
						intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

						startService(intent);
					} else {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream,
								getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			/*no shared storage*/
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist-manager service to load the saved JSON playlist, with notOlderThan as the
	 * maximum age in milliseconds. The result comes back to PlaylistManagerReceiver as
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and PLAYLIST_NOT_LOADED triggers expandPlaylist.
	 */
	private void loadPlaylist(long notOlderThan) {
		Intent intent = new Intent("com.zallevik.freeapps.bestandroidquranforfree.Audio50505.PlaylistManager.action.LOAD", null, this, Audio50505_PlaylistManager.class);
		intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.FILENAME", "Audio50505_playlist.json");
		intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.MAX_AGE_MILLISECS", notOlderThan);
		startService(intent);
	}

	/**
	 * The adapter is created only on the first call. Later calls swap the playlist into the
	 * existing adapter, so the list view keeps the same adapter object across loads and
	 * expansions.
	 */
	private void bindListAdapter(ListView listView) {

		if (null != listView) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio50505));
			} else {
				final PlaylistAdapter browseAdapter = (PlaylistAdapter) getListAdapter();
				if (browseAdapter != null) {
					browseAdapter.setPlaylist(playlist);
				}
			}

			// Restores the position written by saveListPosition. Before anything is saved, both
			// values default to 0, the top of the list. These are the activity's own preferences,
			// not the shared file that holds the modes.
			SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);

				getListView().setSelectionFromTop(index, top);
			}

			// Track 0 starts only when the service is idle, or when it is stopped while holding a
			// different playlist. Whenever this block runs the pending flag is consumed, so
			// autoplay fires at most once per request.
			if (pendingAutoPlay && playlist != null && audioService != null) {
				boolean serviceHasPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

				if (audioService.isIdle() || (audioService.isStopped() && !serviceHasPlaylist)) {
					playTrack(0);
				}

				pendingAutoPlay = false;
			}
		}
	}

	private void updateShuffleIndicator(PlaylistMode mode) {
		final ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			// Any mode other than SHUFFLE shows the shuffle-off image.
			switch (mode) {
				case SEQUENTIAL:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Applies the mode to the activity's playlist first, shuffling it when the mode is SHUFFLE. It
	 * then applies the mode to the service's playlist, updates the indicator, persists the mode
	 * and optionally shows a toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastText) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);

			if (mode == PlaylistMode.SHUFFLE) {
				// The service playlist is shuffled only when its order differs from the local
				// playlist's. When both share one order, for example the same playlist object just
				// shuffled above, it is not shuffled a second time.
				if (playlist == null || !servicePlaylist.hasSameOrder(playlist)) {
					servicePlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(mode);

		// Stored as the enum name under PLAYLIST_MODE in the shared file read by getPlaylistMode.
		// New playlists built in onCreate and expandPlaylist therefore start in this mode. commit
		// writes it synchronously.
		SharedPreferences prefs = getSharedPreferences("com.zallevik.freeapps.bestandroidquranforfree.AudioActivity", Activity.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("PLAYLIST_MODE", mode.name());
				prefsEditor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	private void updateRepeatIndicator(RepeatMode mode) {
		final ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			// ONE_TRACK and ALL_TRACKS have their own images; OFF and any other value show
			// repeat-off.
			switch (mode) {
				case OFF:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Pushes the mode to the service and to the local playlist separately, so either one may be
	 * missing. It then refreshes the indicator and stores REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		updateRepeatIndicator(mode);

		SharedPreferences prefs = getSharedPreferences("com.zallevik.freeapps.bestandroidquranforfree.AudioActivity", Activity.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE", mode.name());
				prefsEditor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Show a toast message.
	 *
	 * @param message The text to display.
	 */
	private void showToast(String message) {
		// A null or empty message shows nothing. One Toast is created lazily and reused, and each
		// call swaps its text and shows it again.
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

	/**
	 * Shows either the play or the pause button.
	 */
	private void updatePlayPauseButtons(boolean playlistLoaded) {
		// Pause is shown only when the caller passes true and the service holds this activity's
		// playlist; otherwise play is shown. Both buttons are looked up once and then cached in
		// their fields.
		boolean playing = (playlistLoaded && isPlayingPlaylist());

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Checks whether a track has a copy in the audio cache.
	 */
	boolean isCachedLocally(String uri) {
		// Needs the bound cache service to map the URI to a file path. Without the service, or
		// with a null or empty URI, the result is false without touching the file system.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Makes index the playlist's current track, hands the whole playlist to the service, and sends
	 * the service's play action with that index. If the service is not bound yet, it also binds,
	 * and bindRequested stops onStart from binding again. If it is bound, the seek bar is
	 * refreshed immediately.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		// bindListAdapter must already have set an adapter, because the item is read from the
		// adapter at the same index.
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.applyPlaylist();
			audioService.setAutoPlay(false);

			final String action = audioService.getPlayAction();
			Intent intent = new Intent(action, null, this, audioService.getClass());
			intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the cached title view makes the next updateSeekBar re-read the now-playing
			// text from the service.
			trackTitleView = null;
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * Update time labels and seekbar for new item.
	 */
	final void updateSeekBar() {
		// Looked up again on every call, because onStop sets the field to null.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);

				if (audioService.hasTrack()) {
					// The seek bar's maximum is the track duration, in the same units the service
					// uses for getPosition.
					seekBar.setMax(audioService.getDuration());

					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int position = audioService.getPosition();
					// A position of -1 means the service has none yet, so progress and label show
					// zero. Otherwise a position is both the progress and the formatted label.
					if (position != -1) {
						seekBar.setProgress(position);

						setCurrentTime(simplifiedTimeFormat(position));
					} else {
						seekBar.setProgress(0);

						setCurrentTime("0:00");
					}

					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(simplifiedTimeFormat(duration));
					} else {
						setTotalTime("0:00");
					}

					// The progress runnable is scheduled only while playing, one second out.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}

				// A new seek listener is attached on every refresh.
				seekBar.setOnSeekBarChangeListener(new AudioListSeekListener(this));

				// isPlaying is passed as the loaded flag, so the pause button shows only while the
				// service is actually playing.
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				// The bar is disabled when the service is unbound or is playing some other
				// playlist.
				seekBar.setEnabled(false);
			}
		}
	}

	private void setTotalTime(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}

		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	/**
	 * Gets the name of a ringtone type for display.
	 *
	 * @param type The ringtone type; one of the values for
	 * RingtoneManager.TYPE_xxx.
	 * @return The display name of the type.
	 * @throws IllegalArgumentException if the type is unknown.
	 */
	private String getRingtoneTypeName(int type) throws IllegalArgumentException {
		String name;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;

			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;

			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;

			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}

		return name;
	}

	void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	final void setTrackTitle(String title) {
		// statusText is updated even when the title view is missing, so onSaveInstanceState still
		// saves the latest text.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Builds an empty playlist with this screen's fixed id and the stored modes, hands it to the
	 * playlist manager, and asks the manager to fill it from the track array resources. Refresh
	 * progress is shown until the PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast hides it.
	 */
	final void expandPlaylist() {
		final Intent expandIntent = new Intent("com.zallevik.freeapps.bestandroidquranforfree.Audio50505.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio50505_PlaylistManager.class);

		final Playlist newPlaylist = new PlaylistBuilder(this)
			.setId("Audio50505/playlist_406919_359128_50505")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setActivityClassName(getClass().getName())
			.build();
		if (newPlaylist != null) {
			// The playlist is handed over through the static setter before startService, so it is
			// in place before the EXPAND intent is delivered.
			Audio50505_PlaylistManager.setCurrentPlaylist(newPlaylist);

			// The four array resources give files, titles, descriptions and track types.
			// SAVE_AFTER_EXPANDING and the same filename point the manager at the JSON file that
			// loadPlaylist reads.
			expandIntent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.FILES_RES_ID", R.array.Audio50505_track_files);
			expandIntent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio50505_track_titles);
			expandIntent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio50505_track_descriptions);
			expandIntent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio50505_track_types);
			expandIntent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.FILENAME", "Audio50505_playlist.json");
			expandIntent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(expandIntent);

			this.showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// If no playlist can be built, the list is rebound to whatever playlist the activity
			// already holds.
			bindListAdapter(getListView());
		}
	}

	/**
	 * Reads the stored enum name, defaulting to OFF when nothing is stored. A stored name that
	 * matches no constant makes valueOf throw IllegalArgumentException. The playlist and service
	 * fallbacks below are reached only when the preferences object is null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;

		SharedPreferences prefs = getSharedPreferences("com.zallevik.freeapps.bestandroidquranforfree.AudioActivity", Activity.MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
					RepeatMode.OFF.name()));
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

	/**
	 * Same scheme as getRepeatMode with SEQUENTIAL as the default. A stored name must match a
	 * PlaylistMode constant, or valueOf throws.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;

		SharedPreferences prefs = getSharedPreferences("com.zallevik.freeapps.bestandroidquranforfree.AudioActivity", Activity.MODE_PRIVATE);
		if (prefs != null) {
			playlistMode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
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

	/**
	 * Records the first visible row index and the pixel offset of that row's top edge. For
	 * example, row 12 scrolled 30 pixels off-screen is stored as 12 and -30, and an empty list
	 * stores a top of 0. The player state and current track index are stored as well when a
	 * playlist exists.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = v == null ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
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

	/**
	 * True only when both the service and a playlist exist and the service's playlist is the same
	 * playlist as this activity's.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null
			&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// A missing TelephonyManager counts as having a phone; the answer is false only when the
		// manager reports PHONE_TYPE_NONE.
		return (null == tm || TelephonyManager.PHONE_TYPE_NONE != tm.getPhoneType());
	}

	/**
	 * Share text comes from the first source that yields something. First is the service's
	 * now-playing text, unless it equals the no_track string, plus the item's URI when flagged.
	 * Next is the local current item via buildNowPlayingText. Last is the app title.
	 */
	private Intent buildShareIntent() {
		String nowPlaying = "";

		if (audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0
				&& !title.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, title);
			}

			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.includeUriInShare()) {
				if (nowPlaying.length() > 0) {
					nowPlaying = nowPlaying + " ";
				}

				nowPlaying = nowPlaying + audioItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
		}

		if (nowPlaying.length() == 0) {
			nowPlaying = getString(R.string.listening_to,
					UiHelper.getAppTitle(this, themeId));
		}

		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

		return shareIntent;
	}

	/**
	 * If the options menu has not been created yet, the request is recorded in progressWhenReady
	 * and onCreateOptionsMenu shows the spinner later.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressWhenReady = false;
	}

	/**
	 * The current playlist is placed with the manager through the static setter before the SAVE
	 * intent is started. The save result arrives as PLAYLIST_SAVED, which the receiver accepts
	 * without further action.
	 */
	final void savePlaylist() {
		final Intent saveIntent = new Intent("com.zallevik.freeapps.bestandroidquranforfree.Audio50505.PlaylistManager.action.SAVE", null, this, Audio50505_PlaylistManager.class);

		saveIntent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.FILENAME", "Audio50505_playlist.json");

		Audio50505_PlaylistManager.setCurrentPlaylist(playlist);

		startService(saveIntent);
	}

	/**
	 * Hands a newly loaded playlist to the audio service; if the playlist is currently being played,
	 * then move the selection to the now playing track.
	 */
	private void updateServicePlaylist(Playlist newPlaylist) {
		// Hands a new playlist to the service. If the service already holds a different playlist
		// that is not the same playlist either, the method returns and the service keeps what it
		// has. If the service holds no playlist, the new one is applied as is. Otherwise the
		// playing track's index and the player state are carried over first.
		if (audioService != null && newPlaylist != null) {
			final Playlist localServicePlaylist = audioService.getPlaylist();
			if (localServicePlaylist != null) {
				if (!localServicePlaylist.isIdenticalTo(playlist)) {
					if (!localServicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}

					// The service's own index is kept when its item there is the item now playing.
					// For example, index 4 that matches the current item becomes index 4 in the
					// new playlist. Otherwise the current item is searched in the new playlist,
					// first by item and then by URI.
					int newTrackIndex = localServicePlaylist.getCurrentIndex();
					if (newTrackIndex == -1 || !AudioItem.areSame(localServicePlaylist.getItem(newTrackIndex), audioService.getCurrentItem())) {
						AudioItem localTrackRef = audioService.getCurrentItem();
						if (localTrackRef != null) {
							newTrackIndex = newPlaylist.indexOf(localTrackRef);
							if (newTrackIndex == -1) {
								newTrackIndex = newPlaylist.indexOfUri(localTrackRef.getUri());
							}
						} else {
							newTrackIndex = -1;
						}
					}

					// An index of -1, or one past the new playlist's end, leaves the new
					// playlist's current index unchanged.
					if (newPlaylist.isValidIndex(newTrackIndex)) {
						newPlaylist.setCurrentIndex(newTrackIndex);
					}
				}

				newPlaylist.setPlayerState(audioService.getState());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.applyPlaylist();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * LifecycleTracker is told before the superclass handles back, which may finish the activity.
	 */
	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			final int viewId = view.getId();

			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.applyPlaylist();

					final String action = audioService.getPlayAction();
					final Intent intent = new Intent(action, null, this, audioService.getClass());
					// Without a playlist, index 0 is sent; with one, the playlist's current index
					// is sent, which may differ from the service's.
					int index = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.TRACK_INDEX", index);
					// Player type 0 is the same value onStart passes when it binds.
					intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.PLAYER_TYPE", 0);

					startService(intent);

					Analytics.sendEvent("Audio", "Play", "Audio50505");
				}

			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					final String action = audioService.getPauseAction();
					final Intent intent = new Intent(action, null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					final String action = audioService.getStopAction();
					final Intent intent = new Intent(action, null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.prev) {
				boolean handled = false;

				// Previous goes to the service only when it is playing this activity's playlist.
				// Otherwise only the local current index moves, and the adapter is told so the
				// highlighted row updates.
				if (isPlayingPlaylist()) {
					AudioService localAudioService = audioService;
					if (localAudioService != null) {
						String action = audioService.getPreviousAction();
						Intent intent =
								new Intent(action, null, this, audioService.getClass());
						startService(intent);

						handled = true;
					}
				}

				if (!handled) {
					if (playlist != null) {
						playlist.moveToPrevious();

						BaseAdapter ba = (BaseAdapter) getListAdapter();
						if (ba != null) {
							ba.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.next) {
				boolean handled = false;

				if (isPlayingPlaylist()) {
					AudioService localAudioService = audioService;
					if (localAudioService != null) {
						String action = audioService.getNextAction();
						Intent intent =
								new Intent(action, null, this, audioService.getClass());
						startService(intent);

						handled = true;
					}
				}

				if (!handled) {
					if (playlist != null) {
						// A local skip is passed AdvanceReason.MANUAL; the service path sends its
						// next action instead.
						playlist.moveToNext(AdvanceReason.MANUAL);

						BaseAdapter ba = (BaseAdapter) getListAdapter();
						if (ba != null) {
							ba.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as on, so a tap always switches between
				// SEQUENTIAL and SHUFFLE.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				// Each tap steps to the next mode in a cycle: OFF goes to ONE_TRACK, ONE_TRACK to
				// ALL_TRACKS, and ALL_TRACKS back to OFF.
				switch (mode) {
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
	 * Handles a selection from the context menu.
	 *
	 * @param item The item that was clicked.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {

		boolean handled = false;

		// onCreateContextMenu uses the list position as each item's id and a group id for the
		// action. Adding listOffset here gives the playlist index, and an id of -1 goes straight
		// to the superclass.
		final int location = item.getItemId();

		if (location != -1) {
			int adjustedLocation = location + listOffset;

			int groupId = item.getGroupId();

			// onCreateContextMenu adds groups 1, 2, 3, 4 and 6. Each handled group returns true
			// even when its enable flag or a null check suppresses the action.
			switch (groupId) {
				case 1:
					// Ringtone
					if (ringtoneEnabled) {
						setRingtone(adjustedLocation, RingtoneManager.TYPE_RINGTONE);
					}

					handled = true;
					break;

				case 2:
					// Notification sound
					if (notificationEnabled) {
						setRingtone(adjustedLocation, RingtoneManager.TYPE_NOTIFICATION);
					}

					handled = true;
					break;

				case 3:
					// Alarm sound
					if (alarmEnabled) {
						setRingtone(adjustedLocation, RingtoneManager.TYPE_ALARM);
					}

					handled = true;
					break;

				case 4:
					// Sharing one row builds its own text from that item, falling back to the app
					// title when buildNowPlayingText returns an empty string.
					if (shareEnabled) {
						Intent shareIntent = null;

						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(adjustedLocation);

							if (audioItem != null) {
								String description = buildNowPlayingText(audioItem);

								if (description.length() == 0) {
									description = getString(R.string.listening_to, UiHelper.getAppTitle(this, themeId));
								}

								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, description);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}

						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}

					handled = true;
					break;

				// Stores the item and opens dialog 3. onPrepareDialog then starts the loader that
				// fills the track-info fields.
				case 6:
					/*getting track info*/
					if (playlist != null) {
						AudioItem track = playlist.getItem(adjustedLocation);
						if (track != null) {
							trackInfoItem = track;
							showDialog(3);
						}
					}

					handled = true;
					break;

				case 11:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(adjustedLocation);
						// Download and autoplay apply only to cacheable items that are not live
						// streams. Without a bound cache service, the same request goes out as a
						// DOWNLOAD intent with AUTOPLAY true.
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.downloadItem(audioItem.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.zallevik.freeapps.bestandroidquranforfree.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.AUTOPLAY", true);
								startService(intent);
							}

							Analytics.sendEvent("Audio", "Play", "Audio50505");
						}
					}
					handled = true;
					break;

				case 12:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(adjustedLocation);
						// The same download path as group 11 but without autoplay, both through
						// the bound service and through the intent.
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.downloadItem(audioItem.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.zallevik.freeapps.bestandroidquranforfree.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}

					handled = true;
					break;

				case 13:
					// Cancelling needs the bound cache service; without it nothing happens.
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(adjustedLocation);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					handled = true;
					break;

				case 14:
					// Groups 14 and 15 both play the selected track and send the same analytics
					// event.
					playTrack(adjustedLocation);

					Analytics.sendEvent("Audio", "Play", "Audio50505");

					handled = true;
					break;

				case 15:
					playTrack(adjustedLocation);

					Analytics.sendEvent("Audio", "Play", "Audio50505");

					handled = true;
					break;

				case 16:
					// Pause, like stop in group 17, acts only when the service holds this playlist
					// and the chosen row is its current track.
					if (audioService != null && playlist != null) {
						if (playlist.isSamePlaylist(audioService.getPlaylist())) {
							if (playlist.isCurrentIndex(adjustedLocation)) {
								audioService.applyPlaylist();
								audioService.setAutoPlay(false);

								final String action = audioService.getPauseAction();
								final Intent intent = new Intent(action, null, this, audioService.getClass());
								startService(intent);
							}
						}
					}

					handled = true;
					break;

				case 17:
					if (audioService != null && playlist != null) {
						if (playlist.isSamePlaylist(audioService.getPlaylist())) {
							if (playlist.isCurrentIndex(adjustedLocation)) {
								audioService.applyPlaylist();
								audioService.setAutoPlay(false);

								final String action = audioService.getStopAction();
								final Intent intent =
										new Intent(action, null, this, audioService.getClass());
								startService(intent);
							}
						}
					}

					handled = true;
					break;

				case 18:
					if (audioService != null && playlist != null) {
						boolean refresh = false;

						// For the current track of the playing playlist, playback seeks to 0 and
						// the cached progress for the item's key is set to 0. For any other row,
						// only the cached progress is reset, and only when the cache service is
						// bound. The adapter refreshes only when something changed.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(adjustedLocation)) {
							audioService.applyPlaylist();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);

							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemKey(adjustedLocation), 0);
							}

							refresh = true;
						} else {
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemKey(adjustedLocation), 0);

								refresh = true;
							}
						}

						if (refresh) {
							BaseAdapter ba = (BaseAdapter) getListAdapter();
							if (ba != null) {
								ba.notifyDataSetChanged();
							}
						}
					}

					handled = true;
					break;

				case 19:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(adjustedLocation);
						if (audioItem != null) {
							if (audioCacheService != null) {
								// Deletes the cached copy through the bound service, or through a
								// DELETE intent when the service is not bound.
								audioCacheService.deleteItem(audioItem.getUri());
							} else {
								Intent intent = new Intent("com.zallevik.freeapps.bestandroidquranforfree.AudioCache.action.DELETE", null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					handled = true;
					break;

				default:
					return super.onContextItemSelected(item);
			}
		} else {
			return super.onContextItemSelected(item);
		}

		return handled;
	}

	/**
	 * Initialization of the activity after it's first created. Loads and prepares
	 * widgets to be usable by user and give them default values.
	 *
	 * @param savedInstanceState If the activity is being re-initialized, this
	 * value contains mState data most recently supplied in
	 * onSaveInstanceState(); o/w it is null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The stub is inflated with the music controls layout, and the track title is tinted. If
		// inflation yields no view, the stub is hidden instead.
		final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			final View controls = stub.inflate();
			if (controls != null) {
				final TextView trackTitle =
						(TextView) controls.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// parseColor throws IllegalArgumentException for a bad color string, and the
					// title then keeps its default color.
					try {
						final int trackColor = Color.parseColor("#bebebe");
						trackTitle.setTextColor(trackColor);
					} catch (IllegalArgumentException e) {
					}
				}
			} else {
				stub.setVisibility(View.GONE);
			}
		}

		if (null == playButton) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (null != playButton) {
			playButton.setOnClickListener(this);
		}

		if (null == pauseButton) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (null != pauseButton) {
			pauseButton.setOnClickListener(this);
		}

		ImageButton ib = (ImageButton) findViewById(R.id.prev);
		if (ib != null) {
			ib.setOnClickListener(this);
		}
		ib = (ImageButton) findViewById(R.id.next);
		if (ib != null) {
			ib.setOnClickListener(this);
		}

		View tb = findViewById(R.id.indicator_shuffle_box);
		if (tb != null) {
			tb.setOnClickListener(this);
		}

		tb = findViewById(R.id.indicator_repeat_box);
		if (tb != null) {
			tb.setOnClickListener(this);
		}

		Analytics.startSession(this);

		// The theme is resolved only while themeId still holds its -1 sentinel.
		if (-1 == themeId) {
			themeId = UiHelper.getThemeResId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "classic"));
			UiHelper.applyActionBarTheme(actionBar, themeId);
		}

		ListView listView = getListView();

		// Long-presses on the list open the context menu built in onCreateContextMenu.
		this.registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			final Resources res = getResources();
			ImageHelper.setBackgroundImage(backgroundImage, res,
					R.drawable.audio50505_background_image);
		}

		final View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}

		boolean wasShowingTrackInfo = false;
		// Restores the track-info state using the keys written by onSaveInstanceState. A saved
		// item counts as "was showing track info" even when the flag itself is false.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				wasShowingTrackInfo = true;
			}

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		pendingAutoPlay = false;

		// When the manager is not already loading, an expandable playlist is loaded from its saved
		// file, and a fixed one is built directly from the array resources and bound. When a load
		// is already running, its broadcast will deliver the playlist, so only the expandable and
		// refresh flags are set.
		if (!Audio50505_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio50505_track_types, R.array.Audio50505_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;

				/*while track info is being shown any saved copy will do*/
				long notOlderThan = ((showingTrackInfo || wasShowingTrackInfo) ? 0 : 86400000L);

				// Outside the track-info case, 86400000 ms accepts a saved copy up to 24 hours
				// old.
				loadPlaylist(notOlderThan);
			} else {
				playlist = new PlaylistBuilder(this)
						.setId("Audio50505/playlist_406919_359128_50505")
						.setTracks(this, R.array.Audio50505_track_files, R.array.Audio50505_track_titles,
						R.array.Audio50505_track_descriptions, R.array.Audio50505_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setActivityClassName(getClass().getName())
						.build();
				bindListAdapter(listView);
			}
		} else {
			// After recreation these flags come from the bundle, so they are recomputed only on a
			// fresh start.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio50505_track_types,
						R.array.Audio50505_track_files);
				needRefreshAction = playlistExpandable;
			}

			// An expansion already in progress shows the refresh spinner, or records the request
			// until the menu exists.
			if (Audio50505_PlaylistManager.isExpanding(this)) {
				this.showRefreshProgress();
			}
		}

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleTracker.onCreate(this);

		AppInitializer.initialize(this);

		final WindowManager manager =
				(WindowManager) getSystemService(android.content.Context.WINDOW_SERVICE);
		// Captures the rotation at creation time.
		final Display display = manager.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		// The item id is the raw list position; onContextItemSelected adds listOffset again. The
		// header uses the item's title, or a generic title when the item is null.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int location = info.position + listOffset;

		final Playlist pl = playlist;
		if (pl != null && pl.isValidIndex(location)) {
			AudioItem itemRef = pl.getItem(location);
			if (itemRef != null) {
				menu.setHeaderTitle(itemRef.getTitle());
				// The track-info entry is added only when the item exists, so group 6 always has
				// an item to look up.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && hasTelephony()) {
				// The ringtone entry also requires telephony, which matches the check setRingtone
				// makes.
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}

			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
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
	 * Creates any required dialog. In this case, the about, track info and progress dialogs.
	 *
	 * @param id The type of dialog to create.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		// Dialog 3 is the spinner shown while track info loads, and cancelling it goes to the
		// cancel listener. Dialog 2 shows the loaded info in an inflated view that onPrepareDialog
		// fills. Its OK and cancel listeners get this activity.
		switch (id) {
			case 3:
				dialog = new ProgressDialog(this);
				((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
				((ProgressDialog) dialog).setIndeterminate(true);
				dialog.setOnCancelListener(new CancelTrackInfoTaskListenerV2(this));
				break;

			case 2:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

				dialog = new AlertDialog.Builder(this).
						setTitle(R.string.track_info_dialog_title).
						setView(trackInfoView).
						setPositiveButton(android.R.string.ok, new DialogOkFlagListenerV2(this)).
						setOnCancelListener(new DialogCancelFlagListenerV2(this)).
						create();
				break;


			case UiHelper.ABOUT_DIALOG:
				dialog = AboutDialogHelper.createAboutDialog(this);
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	/**
	 * Creates the menu items
	 *
	 * @param menu The menu to add the entries to.
	 * @return The result of the superclass.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// The share provider gets its intent once, when the menu is created, so its text reflects
		// what was playing at that moment.
		if (shareMenuEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				shareProvider.setShareIntent(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		UiHelper.addCommonMenuItems(inflater, menu);

		// refreshMenuItem is kept only when a refresh action is needed. A pending progress request
		// is shown as soon as the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Close the activity and release all resources.
	 */
	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);

		super.onDestroy();

		// The running track-info task is cancelled. The service reference is dropped without
		// unbinding here; onStop does the unbind.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		trackInfoItem = null;

		audioService = null;

		// Both the image and the background drawable are cleared so the view no longer holds the
		// background image.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int location = listOffset + position;

		// Negative locations are ignored, and the superclass is still called either way.
		if (location >= 0) {
			playTrack(location);

			Analytics.sendEvent("Audio", "Play", "Audio50505");
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Called when the user selects an item from the menu.
	 *
	 * @param item The selected item.
	 * @return True if handled; o/w false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		// The shuffle cases leave handled false, so the item is also passed to
		// UiHelper.handleCommonMenuItem and the superclass. The repeat cases count as handled only
		// when a playlist exists.
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					final String action = audioService.getStopAction();
					final Intent intent = new Intent(action, null, this, audioService.getClass());
					startService(intent);
				}

				handled = true;
				break;

			case R.id.refresh:
				// The scroll position is saved before the refresh starts; bindListAdapter restores
				// it when the expanded playlist arrives.
				saveListPosition();

				expandPlaylist();

				Analytics.sendEvent("Audio", "Refresh", "Audio50505");
				Analytics.sendEventToCustomTracker("Audio", "Refresh", null);

				handled = true;
				break;

			case R.id.share:
				startActivity(buildShareIntent());

				handled = true;
				break;

			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;

			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;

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
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
		}

		return handled || UiHelper.handleCommonMenuItem(this, item) ||
				super.onOptionsItemSelected(item);
	}

	/**
	 * Called when switching out of this activity into another; saves the position
	 * of the list.
	 */
	@Override
	protected void onPause() {
		LifecycleTracker.beforePause();
		LifecycleTracker.onPause(this);

		super.onPause();

		// Saving on every pause means bindListAdapter can restore the scroll position after any
		// return.
		saveListPosition();

		retainingConfiguration = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Dialog 2 fills the title, falling back to a placeholder. Each optional field (artist,
		// album, year, stream info, description) has a heading, a separator line and a text view,
		// and all three are shown only when the value is non-empty and hidden otherwise.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView =
						(TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				View label = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (label != null) {
						label.setVisibility(View.VISIBLE);
					}

					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (label != null) {
						label.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				label = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (label != null) {
						label.setVisibility(View.VISIBLE);
					}

					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (label != null) {
						label.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				label = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (label != null) {
						label.setVisibility(View.VISIBLE);
					}

					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (label != null) {
						label.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				label = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (label != null) {
						label.setVisibility(View.VISIBLE);
					}

					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (label != null) {
						label.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				label = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (label != null) {
						label.setVisibility(View.VISIBLE);
					}

					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}

					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						// The saved scroll offset is restored by a runnable posted to the scroll
						// view, so it runs after layout.
						ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							sv.post(new ScrollToPositionRunnableV2(this, sv));
						}
					}
				} else {
					if (label != null) {
						label.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Dialog 3 starts one of three loaders and stores it in trackInfoTask so onDestroy can
			// cancel it. Live streams use a stream-info loader on the URI, asset tracks read
			// metadata from an opened asset descriptor, and other tracks use a remote-info task on
			// the URI.
			final AudioItem localTrackInfoItem = trackInfoItem;
			if (localTrackInfoItem != null) {
				if (localTrackInfoItem.getTrackType().isLiveStream()) {
					trackInfoItem = localTrackInfoItem;

					StreamMetadataCallback callback =
							new StreamMetadataCallback(this, localTrackInfoItem);
					final StreamInfoLoader streamLoader = new StreamInfoLoader(callback);
					trackInfoTask = streamLoader;
					streamLoader.execute(localTrackInfoItem.getUri());
				} else {
					trackInfoItem = localTrackInfoItem;

					TrackInfoLoadedHandlerV2 handler =
							new TrackInfoLoadedHandlerV2(this, localTrackInfoItem);

					if (localTrackInfoItem.isAsset()) {
						MetadataLoaderTask task = new MetadataLoaderTask(handler);
						trackInfoTask = task;

						try {
							String uri = localTrackInfoItem.getUri();
							String assetFolder = playlist != null ? playlist.getFolder() : null;
							// The asset path is prefixed with the playlist's folder when it is
							// non-empty. For example, folder "f" and URI "a.mp3" open "f/a.mp3".
							if (assetFolder != null && !"".equals(assetFolder)) {
								uri = assetFolder + "/" + uri;
							}

							AssetFileDescriptor fd = getAssets().openFd(uri);
							task.execute(fd);
						} catch (IOException ioe) {
							ioe.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;

							if (null != this.handler) {
								this.handler.post(new TrackInfoErrorRunnableV2(this, localTrackInfoItem));
							}
						}
					} else {
						RemoteInfoTask task = new RemoteInfoTask(handler);
						trackInfoTask = task;
						task.execute(localTrackInfoItem.getUri());
					}
				}
			} else {
				// A null item posts a toast runnable and sends an analytics error event instead of
				// starting a loader.
				if (null != handler) {
					handler.post(new TrackInfoToastRunnableV2(this));
				}

				Analytics.sendEventToCustomTracker("Audio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == UiHelper.ABOUT_DIALOG) {
			AboutDialogHelper.updateAnalyticsNotice(dialog);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Marks the shuffle submenu entry that matches the stored mode; any mode other than
		// SEQUENTIAL checks "on".
		MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenu != null) {
			SubMenu subMenu = shuffleMenu.getSubMenu();

			if (subMenu != null) {
				final PlaylistMode playlistMode = getPlaylistMode();

				MenuItem item =
						subMenu.findItem(playlistMode != PlaylistMode.SEQUENTIAL
						? R.id.shuffle_mode_on
						: R.id.shuffle_mode_off);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		shuffleMenu = menu.findItem(R.id.repeat_mode);
		if (shuffleMenu != null) {
			SubMenu subMenu = shuffleMenu.getSubMenu();

			// Marks the repeat submenu entry, with OFF and any other value checking the off entry.
			int itemId = R.id.repeat_mode_off;

			if (subMenu != null) {
				RepeatMode mode = getRepeatMode();
				switch (mode) {
					case ONE_TRACK:
						itemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						itemId = R.id.repeat_mode_all;
						break;
					default:
						itemId = R.id.repeat_mode_off;
						break;
				}

				MenuItem item = subMenu.findItem(itemId);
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

		// Only expandable playlists are refreshed. An EXPANDED status expands again, and a SAVED
		// status reloads the saved file if it is at most 24 hours old.
		if (playlistExpandable) {
			LifecycleTracker.onRestart();

			PlaylistStatus status = Audio50505_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else {
				if (status == PlaylistStatus.SAVED) {
					loadPlaylist(86400000L);
				}
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// The list state is only stored here; onResume applies it once the list is ready and then
		// clears it.
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * Called when returning to a suspended activity.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfiguration = true;

		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The list state is also kept in the field, and every key written here is read back in
		// onCreate or onRestoreInstanceState.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is captured only while the info dialog is showing, and
		// trackInfoScrollY keeps its earlier value otherwise.
		if (showingTrackInfo && trackInfoView != null) {
			final View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		LifecycleTracker.onStart(this);

		UiHelper.refreshActionBar(getSupportActionBar(), themeId);

		// The player type is re-read on every start.
		audioSourceType = PodcastPreferences.getPlayerType(this);

		// bindRequested keeps onStart and playTrack from binding twice while serviceBound is
		// still false.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;

			// Binds with the START action and player type 0. Binding alone does not call
			// startService; the play paths do that.
			final String action = "com.zallevik.freeapps.bestandroidquranforfree.audio.action.START";
			final Intent intent = new Intent(action, null, this, AudioService.class);
			intent.putExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.PLAYER_TYPE", 0);

			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only while its field is null. onStop unregisters
		// it and sets the field back to null, so registrations stay paired with the visible
		// period.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.zallevik.freeapps.bestandroidquranforfree.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.zallevik.freeapps.bestandroidquranforfree.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.zallevik.freeapps.bestandroidquranforfree.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.zallevik.freeapps.bestandroidquranforfree.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.zallevik.freeapps.bestandroidquranforfree.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.zallevik.freeapps.bestandroidquranforfree.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.zallevik.freeapps.bestandroidquranforfree.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.zallevik.freeapps.bestandroidquranforfree.Audio50505.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.zallevik.freeapps.bestandroidquranforfree.Audio50505.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.zallevik.freeapps.bestandroidquranforfree.Audio50505.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.zallevik.freeapps.bestandroidquranforfree.Audio50505.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.zallevik.freeapps.bestandroidquranforfree.Audio50505.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, intentFilter);
			}
		}

		// Refreshes the seek bar right away, before any broadcast arrives; if the service is not
		// bound yet, the bar stays disabled.
		updateSeekBar();

		/*track activity usage*/
		Analytics.trackActivityView(this, "Audio");
	}

	@Override
	protected void onStop() {
		// Saves an expandable playlist unless the manager is saving or expanding.
		super.onStop();

		if (playlistExpandable) {
			// An expandable playlist is saved on stop unless the manager reports a save already in
			// progress.
			if (!Audio50505_PlaylistManager.isSaving(this)) {
				savePlaylist();
			}
		}

		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}

		// Unbinding resets bindRequested as well, so onStart can bind again.
		if (serviceBound) {
			unbindService(serviceConnection);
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

		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// These views are looked up again on next use; clearing the title view also makes
		// updateSeekBar re-read the now-playing text.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		LifecycleTracker.onStop();

		Analytics.onActivityStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
	/**
	 * Track-info values shown by dialog 2. They are saved and restored across recreation along
	 * with the item being looked up, the scroll offset and the showing flag.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
	private View trackInfoView;
	boolean showingTrackInfo;
	AudioItem trackInfoItem;
	int trackInfoScrollY;
	/**
	 * Both tasks are cancelled by the activity: cacheTask in onStop and trackInfoTask in
	 * onDestroy.
	 */
	AudioListCacheTask cacheTask;
	TrackInfoTask trackInfoTask;

	/**
	 * Receives the playlist manager's results. Loaded or expanded playlists replace the activity's
	 * playlist, take the stored modes, and are pushed to the service and the list. "Not loaded"
	 * starts an expansion, and an expansion error hides the refresh spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio50505 activity;

		public PlaylistManagerReceiver(Audio50505 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if ("com.zallevik.freeapps.bestandroidquranforfree.Audio50505.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// autoplay is computed before the playlist is replaced, so it compares the
				// service's playlist with the old one. It is true when the service has no playlist
				// or holds the same playlist.
				boolean autoplay = (activity.audioService != null && (activity.audioService.getPlaylist() == null
						|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));

				RepeatMode repeatMode = activity.getRepeatMode();
				PlaylistMode playlistMode = activity.getPlaylistMode();

				// The new playlist is taken from the manager's static holder, not from the intent,
				// and the stored modes override whatever the loaded playlist carried.
				Playlist playlist = Audio50505_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);

					activity.updateServicePlaylist(activity.playlist);

					bindListAdapter(getListView());

					updateShuffleIndicator(getPlaylistMode());
					updateRepeatIndicator(getRepeatMode());

					// Each load is followed by a save through the manager.
					savePlaylist();

					if (autoplay) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.applyPlaylist();
					}

					updateSeekBar();

					// If the service is paused on this playlist, the blinking indicator is started
					// to show the paused state after reload.
					if (activity.audioService != null && isPlayingPlaylist()
							&& activity.audioService.getState() == PlayerState.Paused) {
						if (activity.loadingIndicator != null) {
							activity.loadingIndicator.start();
						}
					}
				}
			} else if ("com.zallevik.freeapps.bestandroidquranforfree.Audio50505.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// If no saved playlist can be loaded, the playlist is rebuilt by expansion.
				activity.expandPlaylist();
			} else if ("com.zallevik.freeapps.bestandroidquranforfree.Audio50505.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean autoplay = (activity.audioService != null
						&& (activity.audioService.getPlaylist() == null
						|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));

				RepeatMode repeatMode = activity.getRepeatMode();
				PlaylistMode playlistMode = activity.getPlaylistMode();

				final Playlist playlist = Audio50505_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);

					activity.updateServicePlaylist(activity.playlist);

					bindListAdapter(getListView());

					updateShuffleIndicator(getPlaylistMode());
					updateRepeatIndicator(getRepeatMode());

					// Unlike a load, an expansion is not saved here; the EXPAND request already
					// carried SAVE_AFTER_EXPANDING.
					if (autoplay) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.applyPlaylist();
					}
				}

				activity.hideRefreshProgress();
			} else {
				if ("com.zallevik.freeapps.bestandroidquranforfree.Audio50505.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				} else {
					if ("com.zallevik.freeapps.bestandroidquranforfree.Audio50505.PlaylistManager.broadcast.ERROR".equals(action)) {
						final String statusString =
								intent.getStringExtra("com.zallevik.freeapps.bestandroidquranforfree.PlaylistManager.extra.STATUS");
						if (statusString != null) {
							// The status extra must name a PlaylistStatus constant, or valueOf
							// throws. Only ERROR_EXPANDING has an effect, which is hiding the
							// spinner.
							PlaylistStatus status = PlaylistStatus.valueOf(statusString);

							switch (status) {
								case ERROR_EXPANDING:
									activity.hideRefreshProgress();
									break;

								default:
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Reflects the audio service's broadcasts in the controls. Every broadcast is ignored unless
	 * the service is playing this activity's playlist.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		final Audio50505 activity;

		public AudioServiceReceiver(Audio50505 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if (activity.isPlayingPlaylist()) {
				if ("com.zallevik.freeapps.bestandroidquranforfree.broadcast.STATE_CHANGED".equals(action)) {
					String stateString =
							intent.getStringExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.STATE");

					// Preparing resets the position to zero and shows the title. Playing refreshes
					// the whole seek bar. Paused starts the blinking indicator. Stopped zeroes the
					// bar and label. After any state the list is redrawn.
					PlayerState state = PlayerState.valueOf(stateString);
					switch (state) {
						case Preparing:
							if (activity.audioService != null) {
								activity.setTrackTitle(activity.audioService.getNowPlayingText());
							}

							activity.updatePlayPauseButtons(true);

							// The indicator is stopped and the time label made visible only when
							// the time view has been looked up.
							if (activity.loadingIndicator != null && currentTimeView != null) {
								activity.loadingIndicator.stop();
								currentTimeView.setVisibility(View.VISIBLE);
							}

							if (null != activity.seekBar) {
								activity.seekBar.setProgress(0);
							}

							activity.setCurrentTime("0:00");
							break;

						case Playing:
							activity.updateSeekBar();

							activity.updatePlayPauseButtons(true);

							if (activity.loadingIndicator != null && currentTimeView != null) {
								activity.loadingIndicator.stop();
								currentTimeView.setVisibility(View.VISIBLE);
							}

							break;

						case Paused:
							activity.updatePlayPauseButtons(false);

							if (activity.loadingIndicator != null) {
								activity.loadingIndicator.start();
							}

							break;

						case Stopped:
							if (activity.seekBar == null) {
								activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
							}

							if (activity.seekBar != null) {
								activity.seekBar.setProgress(0);
							}

							activity.setCurrentTime("0:00");

							activity.updatePlayPauseButtons(false);

							if (activity.loadingIndicator != null && currentTimeView != null) {
								activity.loadingIndicator.stop();
								currentTimeView.setVisibility(View.VISIBLE);
							}

							// On stop, a real title is blanked, but the no_track text is left in
							// place.
							if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
								activity.setTrackTitle("");
							}

							break;
					}

					final BaseAdapter ba = (BaseAdapter) activity.getListAdapter();
					if (ba != null) {
						ba.notifyDataSetChanged();
					}

				} else {
					// Position updates move the bar and the label only while the seek bar
					// reference is set, which is between updateSeekBar and onStop.
					if ("com.zallevik.freeapps.bestandroidquranforfree.broadcast.POSITION_CHANGED".equals(action)) {
						if (activity.seekBar != null) {
							final int position =
									intent.getIntExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.SEEK_POSITION", 0);

							activity.seekBar.setProgress(position);
							activity.setCurrentTime(simplifiedTimeFormat(position));
						}
					} else {
						if ("com.zallevik.freeapps.bestandroidquranforfree.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
							String text =
									intent.getStringExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.NOW_PLAYING_TEXT");
							// An empty text shows no_track. Any other text is blanked while the
							// service is stopped, unless the current title is already no_track.
							if (text == null || text.length() == 0) {
								text = activity.getString(R.string.no_track);
							} else {
								/*while stopped, a title other than 'no track' is blanked out*/
								if (activity.audioService != null
										&& activity.audioService.getState() == PlayerState.Stopped
										&& activity.statusText != null) {
									if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
										text = "";
									}
								}
							}
							activity.setTrackTitle(text);
						} else {
							if ("com.zallevik.freeapps.bestandroidquranforfree.broadcast.TRACK_CHANGED".equals(action)) {
							} else {
								// A service error message replaces the title; an error without a
								// message leaves the title unchanged.
								if ("com.zallevik.freeapps.bestandroidquranforfree.broadcast.ERROR".equals(action)) {
									final String message =
											intent.getStringExtra("com.zallevik.freeapps.bestandroidquranforfree.extra.ERROR_MESSAGE");
									if (message != null) {
										activity.setTrackTitle(message);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR actions, and
	 * unregistered in onStop.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		final Audio50505 activity;

		public SetRingtoneReceiver(Audio50505 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if ("com.zallevik.freeapps.bestandroidquranforfree.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else {
				if ("com.zallevik.freeapps.bestandroidquranforfree.SetRingtoneService.ERROR".equals(action)) {
				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio50505 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
}
