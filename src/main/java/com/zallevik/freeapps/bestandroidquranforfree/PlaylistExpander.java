/*
 * Turns a list of tracks into a Playlist. Each podcast track is replaced in place by the episodes
 * parsed from its RSS feed, so episodes sit where their feed track stood and other tracks keep
 * their order. Channel tags only fill metadata fields that are still empty, so values from the
 * setters, or from an earlier feed, win. state and connection are volatile because cancel() runs
 * on another thread: it marks the task cancelled and disconnects the live connection, and build()
 * then returns null.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Expands a playlist: each podcast track is replaced by the episodes of its RSS feed, and the
 * feed's channel fills in the playlist's description, category, icon, language, author and dates
 * where they are empty. Other tracks are kept as they are. A feed that cannot be read adds
 * nothing. build() does the work on the caller's thread; cancel() stops it from another.
 */
public class PlaylistExpander {
  private static final String TAG = "PlaylistExpander";
  private final String id;
  private final String name;
  private final List<AudioItem> tracks = new ArrayList<AudioItem>();
  private String description = "";
  private String category = "";
  private String iconUrl = "";
  private String language = "";
  private String author = "";
  private long created;
  private long modified;
  /**
   * build moves this from PENDING to RUNNING, and to FINISHED at its end. CANCELLED, set only by
   * cancel, is checked before each track, at each parser event and before the playlist is made.
   */
  private volatile TaskState state = TaskState.PENDING;
  private volatile HttpURLConnection connection;

  public PlaylistExpander(final String id, final String name) {
    this.id = id;
    this.name = name;
  }

  public PlaylistExpander setDescription(final String description) {
    this.description = description;
    return this;
  }

  public PlaylistExpander setCategory(final String category) {
    this.category = category;
    return this;
  }

  public PlaylistExpander setIconUrl(final String iconUrl) {
    this.iconUrl = iconUrl;
    return this;
  }

  public PlaylistExpander setLanguage(final String language) {
    this.language = language;
    return this;
  }

  public PlaylistExpander setAuthor(final String author) {
    this.author = author;
    return this;
  }

  public PlaylistExpander setCreated(final long created) {
    this.created = created;
    return this;
  }

  public PlaylistExpander setModified(final long modified) {
    this.modified = modified;
    return this;
  }

  /** Replaces the tracks with those of the four arrays. */
  public PlaylistExpander setTracks(final String[] files, final String[] titles,
      final String[] descriptions, final String[] types) {
    tracks.clear();
    return addTracks(files, titles, descriptions, types);
  }

  /** Replaces the tracks with the given ones. */
  public PlaylistExpander setTracks(final List<AudioItem> items) {
    tracks.clear();
    tracks.addAll(items);
    return this;
  }

  /** Adds the tracks of the four arrays after the current ones. */
  public PlaylistExpander addTracks(final String[] files, final String[] titles,
      final String[] descriptions, final String[] types) {
    tracks.addAll(PlaylistBuilder.readTracks(files, titles, descriptions, types));
    return this;
  }

  /** Returns the expanded playlist, or null when cancelled. */
  public Playlist build() {
    if (state == TaskState.CANCELLED) return null;
    state = TaskState.RUNNING;
    final List<AudioItem> expanded = new ArrayList<AudioItem>();
    for (final AudioItem track : tracks) {
      if (state == TaskState.CANCELLED) return null;
      if (track.getTrackType() == TrackType.PODCAST) {
        // The podcast track itself is not kept; only its episodes are, so a feed that fails adds
        // nothing in its place.
        readFeed(track.getUri(), expanded);
      } else {
        expanded.add(track);
      }
    }
    if (state == TaskState.CANCELLED) return null;
    final Playlist playlist = new Playlist(id, name, expanded);
    playlist.description = description;
    playlist.category = category;
    playlist.iconUrl = iconUrl;
    playlist.language = language;
    playlist.author = author;
    playlist.created = created;
    playlist.modified = modified;
    // Records when expansion happened; PlaylistFileStore saves this value as the file's timestamp.
    playlist.expandedMillis = System.currentTimeMillis();
    state = TaskState.FINISHED;
    return playlist;
  }

  private void readFeed(final String feedUrl, final List<AudioItem> out) {
    try {
      connection = (HttpURLConnection) new URL(feedUrl).openConnection();
      // Allows 15 seconds to connect and 15 seconds for each blocking read.
      connection.setConnectTimeout(15000);
      connection.setReadTimeout(15000);
      final InputStream in = connection.getInputStream();
      try {
        parseFeed(in, out);
      } finally {
        in.close();
      }
    } catch (final Exception e) {
      // A disconnect from cancel also lands here, so the failure is logged only when the task was
      // not cancelled.
      if (state != TaskState.CANCELLED) Log.w(TAG, "Unable to read feed " + feedUrl, e);
    } finally {
      if (connection != null) connection.disconnect();
    }
  }

  private void parseFeed(final InputStream in, final List<AudioItem> out) throws Exception {
    final XmlPullParser parser = Xml.newPullParser();
    parser.setInput(in, null);
    // The per-item fields are reset at each item start. text collects the character data since the
    // last tag.
    String title = "", text = "", enclosure = "", itemAuthor = "", itemDate = "", summary = "";
    boolean inItem = false;
    for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
        event = parser.next()) {
      if (state == TaskState.CANCELLED) return;
      // Tags are compared by their qualified name, as in itunes:image; TEXT events have no tag.
      final String tag = event == XmlPullParser.TEXT ? null
          : parser.getPrefix() == null ? parser.getName() : parser.getPrefix() + ":" + parser.getName();
      if (event == XmlPullParser.START_TAG) {
        // text is cleared at every start and end tag, so at the end tag of a leaf element such as
        // title it holds exactly that element's text.
        text = "";
        if ("item".equals(tag)) {
          inItem = true;
          title = enclosure = itemAuthor = itemDate = summary = "";
        } else if ("enclosure".equals(tag) && inItem) {
          enclosure = attribute(parser, "url");
        } else if ("itunes:image".equals(tag) && !inItem && iconUrl.length() == 0) {
          iconUrl = attribute(parser, "href");
        }
      } else if (event == XmlPullParser.TEXT) {
        text += parser.getText();
      } else if (event == XmlPullParser.END_TAG) {
        final String value = text.trim();
        if ("item".equals(tag)) {
          inItem = false;
          // An item without an enclosure URL has no audio and is dropped. Each kept episode
          // becomes a FILE track whose album is the playlist name and whose year comes from its
          // pubDate.
          if (enclosure.length() > 0) {
            out.add(new AudioItem(enclosure, title, summary, TrackType.FILE, itemAuthor, name,
                itemDate));
          }
        } else if (inItem) {
          if ("title".equals(tag)) title = value;
          else if ("description".equals(tag)) summary = value;
          else if ("author".equals(tag) || "itunes:author".equals(tag)) itemAuthor = value;
          else if ("pubDate".equals(tag)) itemDate = year(value);
        } else if ("description".equals(tag) && description.length() == 0) {
          description = value;
        } else if ("category".equals(tag) && category.length() == 0) {
          category = value;
        } else if ("language".equals(tag) && language.length() == 0) {
          language = value;
        } else if (("itunes:author".equals(tag) || "managingEditor".equals(tag))
            && author.length() == 0) {
          author = value;
        } else if ("url".equals(tag) && iconUrl.length() == 0) {
          iconUrl = value;
        } else if ("pubDate".equals(tag) && created == 0) {
          created = millis(value);
        } else if ("lastBuildDate".equals(tag) && modified == 0) {
          modified = millis(value);
        }
        text = "";
      }
    }
  }

  private static String attribute(final XmlPullParser parser, final String name) {
    final String value = parser.getAttributeValue(null, name);
    return value == null ? "" : value.trim();
  }

  /**
   * Parses an RFC 822 date such as Tue, 10 Jun 2003 04:00:00 +0000. The US locale makes day and
   * month names match, and any failure gives 0, which callers treat as no date.
   */
  private static long millis(final String rfc822) {
    try {
      return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(rfc822).getTime();
    } catch (final Exception e) {
      return 0;
    }
  }

  /**
   * Tue, 10 Jun 2003 04:00:00 +0000 gives 2003, formatted in the default time zone; an unparsable
   * date gives an empty year.
   */
  private static String year(final String rfc822) {
    final long time = millis(rfc822);
    return time == 0 ? "" : new SimpleDateFormat("yyyy", Locale.US).format(time);
  }

  public boolean isPending() {
    return state == TaskState.PENDING;
  }

  public boolean isRunning() {
    return state == TaskState.RUNNING;
  }

  public boolean isCancelled() {
    return state == TaskState.CANCELLED;
  }

  /**
   * Sets the state first so the loops and the failure handler see it, then closes the connection
   * in use, if any, to end a blocking read.
   */
  public void cancel() {
    state = TaskState.CANCELLED;
    final HttpURLConnection running = connection;
    if (running != null) running.disconnect();
  }
}
