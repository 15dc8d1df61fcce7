/*
 * Runs one MediaPlayer at a time for the bound playlist. Control arrives either as start intents,
 * which onStartCommand routes to play, pause, stop or a move of the playlist index, or as direct
 * calls from a bound screen. Each track load goes through playTrack, which frees the old player,
 * prepares a new one asynchronously, and lets onPrepared take focus and start it. Completion
 * advances the playlist, and any failure ends in fail. Every state change passes through setState,
 * which copies the state into the playlist and broadcasts it.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

/**
 * Plays a playlist through MediaPlayer: bundled assets (playlist folder, then the track's path),
 * remote files and live streams by URL. Screens bind to it and hand it their playlist, then send
 * the play, pause, stop, previous and next actions; it answers with broadcasts (category DEFAULT)
 * that carry the player state, position, now-playing text and errors.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
    MediaPlayer.OnSeekCompleteListener, AudioManager.OnAudioFocusChangeListener {
  private static final String TAG = "AudioService";
  private static final String PREFIX = "com.zallevik.freeapps.bestandroidquranforfree.";
  static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";

  private Playlist playlist;
  private MediaPlayer player;
  private AudioItem currentItem;
  /**
   * Changed only through setState, so the playlist's copy and the STATE_CHANGED broadcast stay in
   * step with it.
   */
  private PlayerState state = PlayerState.Stopped;
  /**
   * True only between onPrepared and the next releasePlayer, so duration, position and seek
   * requests are not sent to a player that is still preparing.
   */
  private boolean prepared;
  private boolean autoPlay = true;
  /**
   * Marks a pause caused by losing audio focus, so that regaining focus resumes that pause but
   * never one the user asked for.
   */
  private boolean pausedByFocusLoss;
  private boolean debug;

  @Override
  public IBinder onBind(final Intent intent) {
    return new ServiceBinder(this);
  }

  @Override
  public int onStartCommand(final Intent intent, final int flags, final int startId) {
    // A null intent yields a null action, which equals none of the action strings, so nothing is
    // done.
    final String action = intent == null ? null : intent.getAction();
    if (getPlayAction().equals(action)) {
      // The default of -1 is not a valid index, so play falls back to the current track or the
      // first one.
      play(intent.getIntExtra(EXTRA_TRACK_INDEX, -1));
    } else if (getPauseAction().equals(action)) {
      pause();
    } else if (getStopAction().equals(action)) {
      stop();
    } else if (getPreviousAction().equals(action)) {
      if (playlist != null) {
        // The return value is ignored: at the start of the list without ALL_TRACKS the index is
        // set to 0, so previous reloads the first track.
        playlist.moveToPrevious();
        playTrack(playlist.getCurrentIndex());
      }
    } else if (getNextAction().equals(action)) {
      // Next plays only when the index actually moved; at the end of the list without ALL_TRACKS,
      // the track that is playing carries on.
      if (playlist != null && playlist.moveToNext(AdvanceReason.MANUAL)) {
        playTrack(playlist.getCurrentIndex());
      }
    }
    return START_NOT_STICKY;
  }

  @Override
  public void onDestroy() {
    releasePlayer();
    super.onDestroy();
  }

  String getPlayAction() {
    return PREFIX + "audio.action.PLAY";
  }

  String getPauseAction() {
    return PREFIX + "audio.action.PAUSE";
  }

  String getStopAction() {
    return PREFIX + "audio.action.STOP";
  }

  String getPreviousAction() {
    return PREFIX + "audio.action.PREVIOUS";
  }

  String getNextAction() {
    return PREFIX + "audio.action.NEXT";
  }

  /**
   * Plays the track at index. A paused player asked for its own track resumes; an index that is
   * not in the playlist plays its current track, or the first.
   */
  private void play(final int index) {
    if (playlist == null || playlist.size() == 0) return;
    // Example: index 7 in a five-track playlist whose current index is 2 gives track 2; with
    // current index -1 it gives track 0.
    final int track = playlist.isValidIndex(index) ? index
        : (playlist.isValidIndex(playlist.getCurrentIndex()) ? playlist.getCurrentIndex() : 0);
    // Resuming reuses the prepared player, so the track continues from where it paused instead of
    // starting over.
    if (state == PlayerState.Paused && prepared
        && AudioItem.areSame(currentItem, playlist.getItem(track))) {
      player.start();
      setState(PlayerState.Playing);
    } else if (state != PlayerState.Playing
        || !AudioItem.areSame(currentItem, playlist.getItem(track))) {
      playTrack(track);
    }
  }

  private void playTrack(final int index) {
    final AudioItem item = playlist == null ? null : playlist.getItem(index);
    if (item == null) return;
    // Frees the previous player, clears prepared and abandons focus before the new player exists.
    releasePlayer();
    // The index is set before the broadcasts, so receivers that read the playlist already see the
    // new track.
    playlist.setCurrentIndex(index);
    currentItem = item;
    // Sent before preparation, so screens show the new title even if preparing later fails.
    sendBroadcast(broadcast("TRACK_CHANGED"));
    sendBroadcast(broadcast("NOW_PLAYING_TEXT_CHANGED")
        .putExtra(PREFIX + "extra.NOW_PLAYING_TEXT", getNowPlayingText()));
    player = new MediaPlayer();
    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
    player.setOnPreparedListener(this);
    player.setOnCompletionListener(this);
    player.setOnErrorListener(this);
    player.setOnSeekCompleteListener(this);
    try {
      // Example: playlist id "audio/quran" gives folder "audio", so uri "001.mp3" opens
      // "audio/001.mp3"; with an empty folder the uri is used alone.
      if (item.isAsset()) {
        final String folder = playlist.getFolder();
        final AssetFileDescriptor fd = getAssets().openFd(
            folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri());
        try {
          player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        } finally {
          // Closed in finally, so the descriptor is not leaked when setDataSource throws.
          fd.close();
        }
      } else {
        player.setDataSource(item.getUri());
      }
      // Preparing lasts until onPrepared switches to Playing, or until onError or fail switches to
      // Stopped.
      setState(PlayerState.Preparing);
      player.prepareAsync();
    } catch (final Exception e) {
      // Any failure in opening or preparing releases the player and reports ERROR through fail.
      fail(e.getMessage());
    }
  }

  private void pause() {
    // A pause while Preparing is ignored, so the track still starts once onPrepared runs.
    if (state == PlayerState.Playing) {
      player.pause();
      setState(PlayerState.Paused);
    }
  }

  private void stop() {
    releasePlayer();
    setState(PlayerState.Stopped);
    // Position 0 resets the screens' progress display.
    sendBroadcast(broadcast("POSITION_CHANGED").putExtra(PREFIX + "extra.SEEK_POSITION", 0));
  }

  private void releasePlayer() {
    if (player != null) {
      player.release();
      player = null;
    }
    // Reset even when there was no player, so the getters return -1 after any release.
    prepared = false;
    ((AudioManager) getSystemService(AUDIO_SERVICE)).abandonAudioFocus(this);
  }

  private void fail(final String message) {
    releasePlayer();
    setState(PlayerState.Stopped);
    // The title is empty when nothing was loaded. Example: title "X" with message "error 1/2"
    // gives "Unable to play X (error 1/2)"; a null message gives "Unable to play X".
    final String title = currentItem == null ? "" : currentItem.getTitle();
    sendBroadcast(broadcast("ERROR").putExtra(PREFIX + "extra.ERROR_MESSAGE",
        "Unable to play " + title + (message == null ? "" : " (" + message + ")")));
  }

  @Override
  public void onPrepared(final MediaPlayer mp) {
    // Set before start, so getters work from the first Playing broadcast onward.
    prepared = true;
    ((AudioManager) getSystemService(AUDIO_SERVICE)).requestAudioFocus(this,
        AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    mp.start();
    setState(PlayerState.Playing);
  }

  @Override
  public void onCompletion(final MediaPlayer mp) {
    // Under ONE_TRACK a completed track keeps its index, so playTrack reloads the same item. At
    // the end of the list without wrapping, stop also resets the broadcast position to 0.
    if (playlist != null && playlist.moveToNext(AdvanceReason.COMPLETED)) {
      playTrack(playlist.getCurrentIndex());
    } else {
      stop();
    }
  }

  @Override
  public boolean onError(final MediaPlayer mp, final int what, final int extra) {
    fail("error " + what + "/" + extra);
    // Returning true marks the error as handled, so MediaPlayer does not also call onCompletion
    // and advance the playlist.
    return true;
  }

  @Override
  public void onSeekComplete(final MediaPlayer mp) {
    // Reports the position reached after a seek from seekTo.
    sendBroadcast(broadcast("POSITION_CHANGED")
        .putExtra(PREFIX + "extra.SEEK_POSITION", getPosition()));
  }

  /** Pauses while another app has the audio; resumes afterwards only with auto play on. */
  @Override
  public void onAudioFocusChange(final int focusChange) {
    // The flag is cleared on every gain, so only a single resume follows each focus-loss pause.
    if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
      if (pausedByFocusLoss && autoPlay && state == PlayerState.Paused) {
        player.start();
        setState(PlayerState.Playing);
      }
      pausedByFocusLoss = false;
    } else if (state == PlayerState.Playing) {
      pause();
      pausedByFocusLoss = true;
    }
  }

  private void setState(final PlayerState newState) {
    state = newState;
    if (playlist != null) playlist.setPlayerState(newState);
    if (debug) Log.d(TAG, "State " + newState + " for " + getNowPlayingText());
    sendBroadcast(broadcast("STATE_CHANGED").putExtra(PREFIX + "extra.STATE", newState.name())
        .putExtra(PREFIX + "extra.PLAYER_TYPE", 0));
  }

  private Intent broadcast(final String name) {
    // Example: "ERROR" becomes PREFIX + "broadcast.ERROR" with category DEFAULT.
    return new Intent(PREFIX + "broadcast." + name).addCategory(Intent.CATEGORY_DEFAULT);
  }

  PlayerState getState() {
    return state;
  }

  Playlist getPlaylist() {
    return playlist;
  }

  void setPlaylist(final Playlist playlist) {
    // Only stores the reference; applyPlaylist must follow to carry the loaded track and state
    // into it.
    this.playlist = playlist;
  }

  /**
   * Re-reads the playlist after it, its index or its modes changed: the track that is loaded
   * stays its current track, and it carries the player's state.
   */
  void applyPlaylist() {
    if (playlist == null) return;
    if (currentItem != null && state != PlayerState.Stopped) {
      // Matches the loaded track by uri; when the new playlist lacks it (-1), the playlist keeps
      // its own index.
      final int index = playlist.indexOfUri(currentItem.getUri());
      if (index != -1) playlist.setCurrentIndex(index);
    }
    playlist.setPlayerState(state);
  }

  /** Whether playback paused by another app resumes by itself. */
  void setAutoPlay(final boolean autoPlay) {
    this.autoPlay = autoPlay;
  }

  /** Logs each state change. */
  void setDebug(final boolean debug) {
    this.debug = debug;
  }

  boolean hasTrack() {
    return currentItem != null && state != PlayerState.Stopped;
  }

  /** Milliseconds, or -1 when unknown. */
  int getDuration() {
    // Returns -1 while preparing and after stop or failure.
    return prepared ? player.getDuration() : -1;
  }

  /** Milliseconds, or -1 when unknown. */
  int getPosition() {
    return prepared ? player.getCurrentPosition() : -1;
  }

  boolean isPlaying() {
    return state == PlayerState.Playing;
  }

  boolean isPaused() {
    return state == PlayerState.Paused;
  }

  /** Playing a track from the network. */
  boolean isStreaming() {
    // A network track that is paused counts as false.
    return isPlaying() && currentItem != null && !currentItem.isAsset();
  }

  /** Nothing has been played yet. */
  boolean isIdle() {
    return currentItem == null;
  }

  boolean isStopped() {
    return state == PlayerState.Stopped;
  }

  String getNowPlayingText() {
    return currentItem == null ? "" : currentItem.getTitle();
  }

  AudioItem getCurrentItem() {
    return currentItem;
  }

  void seekTo(final int position) {
    // Ignored before preparation. Once done, onSeekComplete broadcasts the new position.
    if (prepared) player.seekTo(position);
  }

  void setRepeatMode(final RepeatMode repeatMode) {
    if (playlist != null) playlist.setRepeatMode(repeatMode);
  }

  RepeatMode getRepeatMode() {
    // Without a playlist these report OFF and SEQUENTIAL.
    return playlist == null ? RepeatMode.OFF : playlist.getRepeatMode();
  }

  PlaylistMode getPlaylistMode() {
    return playlist == null ? PlaylistMode.SEQUENTIAL : playlist.getPlaylistMode();
  }
}
