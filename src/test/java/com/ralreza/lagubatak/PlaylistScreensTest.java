/*
 * Drives the three screens through Robolectric activity controllers that share one AppHarness per
 * test, created lazily by start. rows reads the child views the ListView has laid out, while order
 * reads every adapter item in play order; comparing the two shows that the shown rows follow a
 * shuffle. The screen's private playlist and refreshItem fields are read by reflection. Manager
 * broadcasts are filtered by the BROADCAST prefix and cleared on each read, so every assertion
 * sees only what was sent since the last one.
 */
package com.ralreza.lagubatak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The playlist jobs of the three screens: the list of each screen, the shuffle and repeat modes
 * (boxes, menu, persistence, what plays after the last track) and Audio147725's managed playlist.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistScreensTest {

	/**
	 * Prefix of the manager's broadcast actions; managerBroadcasts strips it, leaving names such
	 * as "PLAYLIST_SAVED".
	 */
	private static final String BROADCAST = "com.ralreza.lagubatak.Audio147725.PlaylistManager.broadcast.";

	private AppHarness h;

	private <T extends Activity> ActivityController<T> start(Class<T> type) {
		// The harness is made once per test, so every screen a test starts shares it and its
		// audioService.
		if (h == null) {
			h = new AppHarness();
		}
		ActivityController<T> controller = Robolectric.buildActivity(type).setup();
		h.run();
		return controller;
	}

	private static List<String> rows(Activity activity) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// Idling first applies pending layout. Only the laid-out children are read, so the result
		// can be shorter than the adapter.
		AppHarness.idle();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			titles.add(((TextView) list.getChildAt(i).findViewById(R.id.row_title)).getText().toString());
		}
		return titles;
	}

	/** Job 2: the rows show the titles of each screen's arrays, Audio147725's with more.m3u expanded. */
	@Test
	public void eachScreenListsTheTracksOfItsArrays() {
		List<String> three = Arrays.asList("Song 1", "Song 2", "Song 3");
		assertEquals(three, rows(start(Audio147541.class).get()));
		assertEquals(three, rows(start(Audio147724.class).get()));
		assertEquals(Arrays.asList("Song 1", "Song 2", "Song 4", "Song 5"), rows(start(Audio147725.class).get()));
	}

	private static Playlist playlist(Activity activity) {
		// Reads the screen's private field named "playlist" by reflection.
		return ReflectionHelpers.getField(activity, "playlist");
	}

	/** The list's tracks in play order. */
	private static List<String> order(Activity activity) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((AudioItem) list.getAdapter().getItem(i)).getTitle());
		}
		return titles;
	}

	private static int indicator(Activity activity, int id) {
		// Returns the resource id the indicator's drawable was created from, so it can be compared
		// with R.drawable ids.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Job 6, on each screen (each has its own box and menu handlers and its own restore path):
	 * the shuffle box reorders the list, the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS, the
	 * menu sets either mode, both survive a recreated screen, and shuffle off restores the order.
	 */
	private <T extends Activity> void modesPersist(Class<T> type) {
		ActivityController<T> controller = start(type);
		Activity activity = controller.get();
		List<String> original = order(activity);
		activity.findViewById(R.id.indicator_shuffle_box).performClick();
		// A shuffle can leave the order unchanged, so up to twenty more off/on pairs are clicked,
		// each ending with shuffle on, until the order differs.
		for (int i = 0; i < 20 && order(activity).equals(original); i++) {
			activity.findViewById(R.id.indicator_shuffle_box).performClick();
			activity.findViewById(R.id.indicator_shuffle_box).performClick();
		}
		assertEquals(PlaylistMode.SHUFFLE, playlist(activity).getPlaylistMode());
		assertNotEquals(original, order(activity));
		activity.findViewById(R.id.indicator_repeat_box).performClick();
		assertEquals(RepeatMode.ONE_TRACK, playlist(activity).getRepeatMode());
		activity.findViewById(R.id.indicator_repeat_box).performClick();
		assertEquals(RepeatMode.ALL_TRACKS, playlist(activity).getRepeatMode());
		// The repeat box has gone OFF, ONE_TRACK, ALL_TRACKS; the menu then sets it back to
		// single, which the recreated screen must show as ONE_TRACK.
		shadowOf(activity).clickMenuItem(R.id.repeat_mode_single);

		controller.recreate();
		h.run();
		activity = controller.get();
		assertEquals(PlaylistMode.SHUFFLE, playlist(activity).getPlaylistMode());
		assertEquals(RepeatMode.ONE_TRACK, playlist(activity).getRepeatMode());
		assertEquals(R.drawable.ic_indicator_shuffle_on, indicator(activity, R.id.indicator_shuffle));
		assertEquals(R.drawable.ic_indicator_repeat_one, indicator(activity, R.id.indicator_repeat));
		shadowOf(activity).clickMenuItem(R.id.shuffle_mode_off);
		// Turning shuffle off from the menu must bring back exactly the order from before
		// shuffling.
		assertEquals(original, order(activity));
		shadowOf(activity).clickMenuItem(R.id.shuffle_mode_on);
		assertEquals(PlaylistMode.SHUFFLE, playlist(activity).getPlaylistMode());
		controller.pause().stop().destroy();
	}

	/**
	 * Job 6: the rows (those the list view shows) follow the order shuffle on and off give, so a
	 * tapped row plays its own track.
	 */
	@Test
	public void rowsFollowShuffleOnAndOff() {
		for (Class<? extends Activity> type : TrackInfoTest.SCREENS) {
			Activity activity = start(type).get();
			// The placeholder indicators differ in height; a resized list would redraw its rows anyway.
			activity.findViewById(R.id.indicator_shuffle).setMinimumHeight(
					activity.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on).getIntrinsicHeight());
			List<String> original = rows(activity);
			shadowOf(activity).clickMenuItem(R.id.shuffle_mode_on);
			// Retries until the first track moves, because only then does the assertNotEquals
			// below prove that the rows were redrawn; twenty failed tries make it fail.
			for (int i = 0; i < 20 && order(activity).get(0).equals(original.get(0)); i++) {
				shadowOf(activity).clickMenuItem(R.id.shuffle_mode_off);
				shadowOf(activity).clickMenuItem(R.id.shuffle_mode_on);
			}
			List<String> shown = rows(activity);
			// The shown rows must match the first entries of the play order, so the row tapped
			// next is the track that plays.
			assertEquals(type.getSimpleName(), order(activity).subList(0, shown.size()), shown);
			assertNotEquals(original.get(0), shown.get(0));
			((ListView) activity.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
			h.run();
			AppHarness.idleFor(100);
			assertEquals(shown.get(0), h.audioService.getNowPlayingText());
			shadowOf(activity).clickMenuItem(R.id.shuffle_mode_off);
			shown = rows(activity);
			assertEquals(original.subList(0, shown.size()), shown);
		}
	}

	@Test
	public void modesPersistAudio147541() {
		modesPersist(Audio147541.class);
	}

	@Test
	public void modesPersistAudio147724() {
		modesPersist(Audio147724.class);
	}

	@Test
	public void modesPersistAudio147725() {
		modesPersist(Audio147725.class);
	}

	/**
	 * Job 6: after the last track ends, ALL_TRACKS (set from the menu before playing) plays the
	 * first one, and OFF (set while playing, so on the service's playlist) stops.
	 */
	@Test
	public void repeatDecidesWhatPlaysAfterTheLastTrack() {
		// Song 3 is the last of three tracks, so what follows it depends only on the repeat mode.
		Audio147541 activity = start(Audio147541.class).get();
		ListView list = activity.getListView();
		shadowOf(activity).clickMenuItem(R.id.repeat_mode_all);
		shadowOf(list).performItemClick(2);
		h.run();
		AppHarness.idleFor(100);
		assertEquals("Song 3", h.audioService.getNowPlayingText());
		// Idling a full DURATION lets Song 3 end; ALL_TRACKS must then be playing Song 1.
		AppHarness.idleFor(AppHarness.DURATION);
		assertEquals(PlayerState.Playing, h.audioService.getState());
		assertEquals("Song 1", h.audioService.getNowPlayingText());

		shadowOf(list).performItemClick(2);
		h.run();
		AppHarness.idleFor(100);
		shadowOf(activity).clickMenuItem(R.id.repeat_mode_off);
		// Here the repeat mode was turned OFF after playback started, so when Song 3 ends the
		// player must stop and keep Song 3 as its text.
		AppHarness.idleFor(AppHarness.DURATION);
		assertEquals(PlayerState.Stopped, h.audioService.getState());
		assertEquals("Song 3", h.audioService.getNowPlayingText());
	}

	private List<String> managerBroadcasts() {
		List<String> actions = new ArrayList<String>();
		for (Intent intent : shadowOf(h.app).getBroadcastIntents()) {
			if (intent.getAction().startsWith(BROADCAST)) {
				String action = intent.getAction().substring(BROADCAST.length());
				String status = intent.getStringExtra(Audio147725_PlaylistManager.EXTRA_STATUS);
				// An action is joined with its status extra when one is present, for example
				// "PLAYLIST_NOT_LOADED NOT_FOUND".
				actions.add(status != null ? action + " " + status : action);
			}
		}
		// Clearing here makes each call return only the broadcasts sent since the previous call.
		shadowOf(h.app).clearBroadcastIntents();
		return actions;
	}

	/**
	 * Job 10: the first start finds no saved file and expands the arrays and the .m3u, then saves;
	 * the next start loads that file without expanding; Refresh expands again with the spinner
	 * shown until the expanded list arrives.
	 */
	@Test
	public void managedPlaylistIsExpandedSavedLoadedAndRefreshed() {
		ActivityController<Audio147725> first = start(Audio147725.class);
		// The first start finds no file, expands the arrays and the .m3u, then saves, in that
		// order.
		assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED NOT_FOUND", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), managerBroadcasts());
		assertTrue(h.app.getFileStreamPath("Audio147725_playlist.json").exists());
		first.pause().stop().destroy();
		h.run();
		// Drops whatever was broadcast while the first screen was torn down, so the second start's
		// list begins empty.
		managerBroadcasts();

		Audio147725 activity = start(Audio147725.class).get();
		// The second start loads the saved file and saves again, with no EXPANDED between.
		assertEquals(Arrays.asList("PLAYLIST_LOADED", "PLAYLIST_SAVED"), managerBroadcasts());
		assertEquals(Arrays.asList("Song 1", "Song 2", "Song 4", "Song 5"), order(activity));

		shadowOf(activity).clickMenuItem(R.id.refresh);
		com.actionbarsherlock.view.MenuItem refresh = ReflectionHelpers.getField(activity, "refreshItem");
		// Right after Refresh the item holds an action view, the spinner; after h.run() it is null
		// again, once the expanded list has arrived.
		assertNotNull(refresh.getActionView());
		h.run();
		assertNull(refresh.getActionView());
		assertEquals(Arrays.asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), managerBroadcasts());
		assertEquals(4, order(activity).size());
	}
}
