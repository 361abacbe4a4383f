/*
 * Adapts a Playlist to a list view, one row per track in play order, inflating rowLayoutRes or
 * reusing a recycled row. setPlaylist swaps the data and notifies the view so the rows are
 * redrawn. Row clicks map back through getItem to the playlist's tracks.
 */
package com.ralreza.lagubatak;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows of a screen's list: one per track of the playlist in play order, showing the title
 * (R.id.row_title, bold for the current track) and description (R.id.row_description).
 */
public class PlaylistAdapter extends BaseAdapter {

	private final Activity activity;
	private Playlist playlist;
	private final int rowLayoutRes;

	public PlaylistAdapter(Activity activity, Playlist playlist, int rowLayoutRes) {
		this.activity = activity;
		this.playlist = playlist;
		this.rowLayoutRes = rowLayoutRes;
	}

	/** Shows another playlist (or none). */
	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A count of 0 with no playlist keeps the list from asking getItem or getView for rows.
		return (playlist != null) ? playlist.size() : 0;
	}

	@Override
	public AudioItem getItem(int position) {
		return playlist.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so it changes when the playlist is shuffled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when the list offers one, otherwise inflates a new one without
		// attaching it to parent.
		View row = (convertView != null) ? convertView
				: activity.getLayoutInflater().inflate(rowLayoutRes, parent, false);
		AudioItem item = playlist.getItem(position);
		TextView title = (TextView) row.findViewById(R.id.row_title);
		title.setText(item.getTitle());
		// The typeface is set on every call because a recycled row keeps the bold of the row it
		// last showed.
		title.setTypeface(null, playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
		((TextView) row.findViewById(R.id.row_description)).setText(item.getDescription());
		return row;
	}
}
