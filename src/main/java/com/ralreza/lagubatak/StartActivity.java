/*
 * Builds the list from SCREEN_TITLES, whose order must match SCREEN_CLASSES: the position of a
 * tapped row picks the class name that ActivityLauncher starts, along with the same title. Each
 * row's icon is loaded on a separate thread through the one IconLoader. onDestroy tells that
 * loader to recycle its icons.
 */
package com.ralreza.lagubatak;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The start screen: lists the playlist screens with their icons from activity_000_icons and
 * opens the one tapped.
 */
public class StartActivity extends SherlockListActivity {

	/**
	 * Indexed by list position in parallel with SCREEN_TITLES, so both arrays must keep the same
	 * length and order.
	 */
	private static final String[] SCREEN_CLASSES = { "Audio147541", "Audio147724", "Audio147725" };

	private static final int[] SCREEN_TITLES = { R.string.screen_audio147541_title,
			R.string.screen_audio147724_title, R.string.screen_audio147725_title };

	private IconLoader iconLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iconLoader = new IconLoader(new LruDrawableCache(this), this);
		String[] titles = new String[SCREEN_TITLES.length];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = getString(SCREEN_TITLES[i]);
		}
		// android.R.layout.activity_list_item supplies both the text1 label and the icon view that
		// getView fills.
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.activity_list_item, android.R.id.text1, titles) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				loadIcon((ImageView) row.findViewById(android.R.id.icon), position);
				return row;
			}
		});
	}

	/**
	 * Queues the row's icon and runs the loader thread, which drains the queue and posts the
	 * icon back to the row, tagged with its position.
	 */
	private void loadIcon(ImageView icon, int position) {
		// Set every time the row is bound, so a recycled row's tag always holds the position it
		// now shows.
		icon.setTag(Integer.valueOf(position));
		IconRequest request = new IconRequest(iconLoader);
		request.iconIndex = position;
		request.callback = new ImageViewDrawableTarget(icon, position);
		// Locked on loaderRunnable, so any other access to requestQueue must hold the same
		// monitor.
		synchronized (iconLoader.loaderRunnable) {
			iconLoader.requestQueue.add(request);
		}
		// A Thread can be started only once, so once the loader thread has run, or is still
		// running, a new thread over the same runnable replaces it; every call therefore starts a
		// thread.
		if (iconLoader.loaderThread.getState() != Thread.State.NEW) {
			iconLoader.loaderThread = new Thread(iconLoader.loaderRunnable);
		}
		iconLoader.loaderThread.start();
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		ActivityLauncher.startActivityByName(this, SCREEN_CLASSES[position], getString(SCREEN_TITLES[position]));
	}

	@Override
	protected void onDestroy() {
		iconLoader.recycleIcons();
		super.onDestroy();
	}

}
