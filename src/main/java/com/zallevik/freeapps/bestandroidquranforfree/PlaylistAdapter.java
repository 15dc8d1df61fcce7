/*
 * Adapts a Playlist to a list view. getCount and getItem read the playlist, and getView fills each
 * row's two text views from an AudioItem. setPlaylist swaps the playlist at any time and redraws
 * the list; with no playlist the list has no rows.
 */
package com.zallevik.freeapps.bestandroidquranforfree;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One row for each playlist item, in the playlist's order: the title, and the description below
 * it. The current track's title is bold.
 */
public class PlaylistAdapter extends BaseAdapter {
  private final LayoutInflater inflater;
  /**
   * Layout of one row. It must hold TextViews with the ids android.R.id.text1 and
   * android.R.id.text2, which getView looks up.
   */
  private final int rowLayout;
  private Playlist playlist;

  public PlaylistAdapter(final Context context, final Playlist playlist, final int rowLayout) {
    this.inflater = LayoutInflater.from(context);
    this.playlist = playlist;
    this.rowLayout = rowLayout;
  }

  public void setPlaylist(final Playlist playlist) {
    this.playlist = playlist;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return playlist == null ? 0 : playlist.size();
  }

  @Override
  public AudioItem getItem(final int position) {
    return playlist == null ? null : playlist.getItem(position);
  }

  @Override
  public long getItemId(final int position) {
    // The position doubles as the id, so ids shift whenever the playlist changes.
    return position;
  }

  @Override
  public View getView(final int position, final View convertView, final ViewGroup parent) {
    final View row = convertView != null ? convertView : inflater.inflate(rowLayout, parent, false);
    final AudioItem item = getItem(position);
    final TextView title = (TextView) row.findViewById(android.R.id.text1);
    title.setText(item.getTitle());
    title.setTypeface(null, playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
    final TextView description = (TextView) row.findViewById(android.R.id.text2);
    description.setText(item.getDescription());
    // An empty description is set to GONE so it takes no space under the title.
    description.setVisibility(item.getDescription().length() > 0 ? View.VISIBLE : View.GONE);
    return row;
  }
}
