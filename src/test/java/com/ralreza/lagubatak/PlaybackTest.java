/*
 * Runs every test once per playlist screen, building that screen with Robolectric inside a fresh
 * AppHarness and driving it by list taps, view clicks, menu clicks and direct listener calls.
 * After each action h.run() is called, usually followed by a short idleFor, and only then are
 * AudioService's state and position and the screen's labels and buttons checked. The helpers tap,
 * click, row and text all work on the one activity field set in openScreen. A test that opens a
 * second screen through playFirstTrackOf therefore leaves that field on the screen under test.
 * Media durations and open failures come from ShadowMediaPlayer, keyed by each asset's DataSource.
 */
package com.ralreza.lagubatak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Playback through each of the three playlist screens (each has its own copy of the controls,
 * receivers, seek listener, blink step and share code): a tap plays, the buttons and the menu's
 * Stop act on AudioService, the seek bar seeks, the paused time blinks, an unplayable track
 * shows its error, and both shares carry the track.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaybackTest {

	/**
	 * The "{0}" name labels each run with its screen class, so a failure report says which of the
	 * three screens broke.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> screens() {
		return Arrays.asList(new Object[][] { { Audio147541.class }, { Audio147724.class }, { Audio147725.class } });
	}

	/**
	 * Set once per run by the parameterized runner; openScreen builds an activity of this class
	 * for every test.
	 */
	private final Class<? extends ListActivity> screen;
	private AppHarness h;
	private ListActivity activity;

	public PlaybackTest(Class<? extends ListActivity> screen) {
		this.screen = screen;
	}

	@Before
	public void openScreen() {
		// A new harness for every test is made before the activity is built, and h.run() is called
		// after setup and before any test acts.
		h = new AppHarness();
		activity = Robolectric.buildActivity(screen).setup().get();
		h.run();
	}

	@Test
	public void tappingATrackPlaysItAndFillsTheControls() {
		tap(1);
		assertEquals(PlayerState.Playing, h.audioService.getState());
		assertTrue(AudioItem.isSameTrack(row(1), h.audioService.getCurrentItem()));
		assertEquals(row(1).getTitle(), text(R.id.track_title));
		// The total label and the seek bar's maximum both come from the track's duration,
		// AppHarness.DURATION.
		assertEquals("1:00", text(R.id.time_total));
		assertButtons(false);
		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		assertEquals(AppHarness.DURATION, seekBar.getMax());
		// After 3000 ms of idle time the progress must have reached at least 2000, which leaves a
		// second of slack for starting playback and for the updater's period.
		AppHarness.idleFor(3000);
		assertTrue(seekBar.getProgress() >= 2000);
		assertEquals(TimeFormat.format(seekBar.getProgress()), text(R.id.time_current));
	}

	@Test
	public void buttonsAndMenuStopActOnTheService() {
		tap(1);
		// Five seconds are played first, so the position check after Play can tell a resume (at
		// least 5000) from a restart near 0.
		AppHarness.idleFor(5000);
		click(R.id.pause);
		assertEquals(PlayerState.Paused, h.audioService.getState());
		assertButtons(true);
		click(R.id.play);
		assertEquals(PlayerState.Playing, h.audioService.getState());
		assertTrue("resumed, not restarted", h.audioService.getPosition() >= 5000);
		assertButtons(false);
		click(R.id.next);
		assertPlaying(2);
		click(R.id.prev);
		assertPlaying(1);
		// Stop exists only as a menu item, so it goes through clickMenuItem rather than click, and
		// h.run() is then called by hand.
		shadowOf(activity).clickMenuItem(R.id.stop);
		h.run();
		assertEquals(PlayerState.Stopped, h.audioService.getState());
		assertButtons(true);
	}

	@Test
	public void prevAndNextLeaveAnotherScreensPlaylistPlaying() {
		// The other screen is Audio147724 when Audio147541 is under test and Audio147541
		// otherwise, so the playing list is never this screen's own.
		playFirstTrackOf((screen == Audio147541.class) ? Audio147724.class : Audio147541.class);
		AudioItem playing = h.audioService.getCurrentItem();
		// Pressing this screen's Next twice must leave the other screen's track and state alone,
		// and Play stays shown because nothing from this list is playing.
		click(R.id.next);
		click(R.id.next);
		assertEquals(PlayerState.Playing, h.audioService.getState());
		assertTrue(AudioItem.isSameTrack(playing, h.audioService.getCurrentItem()));
		assertButtons(true);
	}

	@Test
	public void tapPlaysThisScreensFileWhileAnotherScreensTrackOfTheSameNamePlays() throws IOException {
		// Only this screen's first asset reports 30000 ms; every other source reports DURATION.
		// This lets the checks below tell which file the player opened.
		DataSource own = source(0);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
				source.equals(own) ? 30000 : AppHarness.DURATION, AppHarness.PREPARE_DELAY));
		// The other screen's first track has the same title as row 0 here, as the nowPlaying check
		// confirms, but it is a different file.
		playFirstTrackOf((screen == Audio147725.class) ? Audio147541.class : Audio147725.class);
		AppHarness.idleFor(5000);
		assertEquals(row(0).getTitle(), h.audioService.getNowPlayingText());
		tap(0);
		// A 30000 ms duration and a position near 0 show that the tap opened this screen's file
		// from the start, instead of treating the same title as the track already playing.
		assertEquals(30000, h.audioService.getDuration());
		assertNear(0, h.audioService.getPosition());
	}

	@Test
	public void draggingTheSeekBarSeeksOnlyOnTouch() {
		tap(1);
		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
		// The full touch sequence is start, progress with fromUser true, then stop; the position
		// check expects the seek to 30000 once tracking has stopped.
		listener.onStartTrackingTouch(seekBar);
		listener.onProgressChanged(seekBar, 30000, true);
		listener.onStopTrackingTouch(seekBar);
		h.run();
		assertNear(30000, h.audioService.getPosition());
		assertEquals("0:30", text(R.id.time_current));
		// Progress set by code (the progress updater) never seeks.
		seekBar.setProgress(45000);
		h.run();
		assertNear(30000, h.audioService.getPosition());
	}

	@Test
	public void pausedTimeBlinksUntilPlayResumes() {
		tap(1);
		// Sampling eight times, 250 ms apart, must see both VISIBLE and INVISIBLE while paused,
		// and only VISIBLE once Play resumes.
		click(R.id.pause);
		assertEquals(new HashSet<Integer>(Arrays.asList(View.VISIBLE, View.INVISIBLE)), timeVisibilities());
		click(R.id.play);
		assertEquals(new HashSet<Integer>(Arrays.asList(View.VISIBLE)), timeVisibilities());
	}

	@Test
	public void trackThatCannotBeOpenedShowsTheError() throws IOException {
		// The exception is registered on the exact DataSource of row 2, so only that track fails
		// to open.
		ShadowMediaPlayer.addException(source(2), new IOException("unreadable"));
		tap(2);
		assertEquals(PlayerState.Stopped, h.audioService.getState());
		assertEquals("Unable to play " + row(2).getTitle(), text(R.id.track_title));
		assertButtons(true);
	}

	@Test
	public void contextMenuAndActionBarShareTheTrack() throws Exception {
		// The action bar's share provider (its intent is kept in ABS's package-private
		// ActivityChooserModel, one per history file) gets its first intent with the menu, before
		// anything plays; it and the menu item then share the track a tap plays.
		Class<?> model = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel");
		Method get = model.getMethod("get", android.content.Context.class, String.class);
		Method getIntent = model.getMethod("getIntent");
		// getMethod finds the public methods, but the class is package-private, so invoking them
		// from this package needs setAccessible.
		get.setAccessible(true);
		getIntent.setAccessible(true);
		((SherlockListActivity) activity).onCreateOptionsMenu(new MenuBuilder(activity));
		tap(1);
		Object dataModel = get.invoke(null, activity, "share_history.xml");
		assertEquals("Listening to " + row(1).getTitle(), sharedText((Intent) getIntent.invoke(dataModel)));
		shadowOf(activity).clickMenuItem(R.id.share);
		assertEquals("Listening to " + row(1).getTitle(), sharedText(shadowOf(activity).getNextStartedActivity()));
		// The context menu's Share shares its own row, not the playing track.
		ListView listView = activity.getListView();
		ContextMenuBuilder contextMenu = new ContextMenuBuilder(activity);
		// The menu info targets row 2 (position 2, id 2, with its child view), while row 1 is the
		// track that plays.
		activity.onCreateContextMenu(contextMenu, listView, new AdapterView.AdapterContextMenuInfo(listView.getChildAt(2), 2, 2));
		MenuItem share = null;
		// The Share item is found by its string resource title; if no item matches, share stays
		// null.
		for (int i = 0; i < contextMenu.size(); i++) {
			if (contextMenu.getItem(i).getTitle().toString().equals(activity.getString(R.string.audio_context_menu_share))) {
				share = contextMenu.getItem(i);
			}
		}
		activity.onContextItemSelected(share);
		assertEquals("Listening to " + row(2).getTitle(), sharedText(shadowOf(activity).getNextStartedActivity()));
	}

	/** Opens another screen and plays its first track there. */
	private void playFirstTrackOf(Class<?> other) {
		// Only the other screen is clicked here; the activity field and the tap and click helpers
		// still refer to the screen under test.
		ListActivity otherScreen = (ListActivity) Robolectric.buildActivity(other.asSubclass(ListActivity.class)).setup().get();
		h.run();
		shadowOf(otherScreen.getListView()).performItemClick(0);
		h.run();
		AppHarness.idleFor(100);
	}

	/** The player's data source for a row's asset. */
	private DataSource source(int row) throws IOException {
		// ShadowMediaPlayer matches media info and exceptions by DataSource, so this must equal
		// the source the screen hands the player for that row. The asset path is the screen's
		// simple name followed by the row's uri.
		AssetFileDescriptor afd = h.app.getAssets().openFd(screen.getSimpleName() + "/" + row(row).getUri());
		DataSource source = DataSource.toDataSource(afd);
		// The descriptor is closed as soon as the DataSource is made, because only that value is
		// kept.
		afd.close();
		return source;
	}

	private void tap(int row) {
		// Each action is followed by h.run() and 100 ms of idle time, the same steps that click
		// and playFirstTrackOf take.
		shadowOf(activity.getListView()).performItemClick(row);
		h.run();
		AppHarness.idleFor(100);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		h.run();
		AppHarness.idleFor(100);
	}

	private AudioItem row(int row) {
		return (AudioItem) activity.getListAdapter().getItem(row);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void assertButtons(boolean playShown) {
		// Play and Pause swap between VISIBLE and GONE, so exactly one of them is shown.
		assertEquals(playShown ? View.VISIBLE : View.GONE, activity.findViewById(R.id.play).getVisibility());
		assertEquals(playShown ? View.GONE : View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
	}

	private void assertPlaying(int row) {
		assertEquals(PlayerState.Playing, h.audioService.getState());
		assertTrue(AudioItem.isSameTrack(row(row), h.audioService.getCurrentItem()));
		assertEquals(row(row).getTitle(), text(R.id.track_title));
	}

	private static void assertNear(int expected, int actual) {
		// Accepts positions from expected up to, but not including, expected + 1000. For example,
		// with 30000 expected, 30999 passes and 31000 fails.
		assertTrue("position " + actual, (actual >= expected) && (actual < expected + 1000));
	}

	/** The time label's visibilities over two seconds. */
	private Set<Integer> timeVisibilities() {
		Set<Integer> seen = new HashSet<Integer>();
		for (int i = 0; i < 8; i++) {
			AppHarness.idleFor(250);
			seen.add(activity.findViewById(R.id.time_current).getVisibility());
		}
		return seen;
	}

	private static String sharedText(Intent intent) {
		// Fails with "nothing shared" on a null intent, which is what getNextStartedActivity
		// returns when no activity was started.
		assertNotNull("nothing shared", intent);
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		return intent.getStringExtra(Intent.EXTRA_TEXT);
	}

}
