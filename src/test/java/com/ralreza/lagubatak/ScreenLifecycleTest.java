/*
 * Covers screen behaviour apart from playback on the playlist screens from TrackInfoTest.SCREENS.
 * It checks the About item's dialog, that Back finishes a screen, and that no player connection
 * stays bound when a screen dies before binding. It also checks the list position, modes and track
 * info dialog across a recreate, and TimeFormat's output. Each test creates an AppHarness before
 * building any activity.
 */
package com.ralreza.lagubatak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * About, Back and rotation on the playlist screens, and the time labels' format.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenLifecycleTest {

	@Test
	public void aboutItemOpensTheAboutDialogOnEveryScreen() {
		// The harness is created only for what its construction sets up; the screens are then
		// built straight through Robolectric.
		new AppHarness();
		for (Class<? extends Activity> screen : TrackInfoTest.SCREENS) {
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			// clickMenuItem returns false when the menu has no item with that id, so this also
			// checks that every screen offers About.
			assertTrue(shadowOf(activity).clickMenuItem(R.id.about));
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(screen.getSimpleName(), dialog.isShowing());
			assertEquals("About Audio Playlists", shadowOf((AlertDialog) dialog).getTitle().toString());
			TextView version = (TextView) dialog.findViewById(R.id.app_version);
			assertEquals("Version 1.0", version.getText().toString());
			dialog.dismiss();
		}
	}

	@Test
	public void backFinishesTheScreenSoTheStartScreenShows() {
		new AppHarness();
		Audio147541 activity = Robolectric.buildActivity(Audio147541.class).setup().get();
		// onBackPressed is called directly; isFinishing shows the screen asked to finish instead
		// of staying open.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void leavingBeforeThePlayerBindsUnbindsIt() {
		new AppHarness();
		for (Class<? extends Activity> screen : TrackInfoTest.SCREENS) {
			// The screen only reaches start before it is stopped and destroyed; idling lets queued
			// connection callbacks run before the check that no connection is left bound.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).create().start();
			controller.stop().destroy();
			AppHarness.idle();
			assertTrue(screen.getSimpleName(), shadowOf(controller.get().getApplication()).getBoundServiceConnections().isEmpty());
		}
	}

	@Test
	public void rotationKeepsListPositionModesAndTrackInfo() {
		AppHarness harness = new AppHarness();
		ActivityController<Audio147724> controller = Robolectric.buildActivity(Audio147724.class).setup();
		harness.run();
		Audio147724 activity = controller.get();
		// Position 2 and one click on each mode box are set by hand so each can be checked after
		// the recreate as SHUFFLE and ONE_TRACK.
		activity.getListView().setSelection(2);
		activity.findViewById(R.id.indicator_shuffle_box).performClick();
		activity.findViewById(R.id.indicator_repeat_box).performClick();
		// The track info fields are written directly and dialog 2 is shown as if the info had
		// loaded, so the recreate must carry them over.
		activity.trackInfoTitle = "Song 3";
		activity.trackInfoDescription = "The third song.";
		activity.showingTrackInfo = true;
		activity.showDialog(2);

		// recreate builds a new activity from the saved state, so the old reference is stale and
		// is fetched again below.
		controller.recreate();
		harness.run();
		activity = controller.get();
		assertEquals(2, activity.getListView().getSelectedItemPosition());
		assertEquals(PlaylistMode.SHUFFLE, activity.playlist.getPlaylistMode());
		assertEquals(RepeatMode.ONE_TRACK, activity.playlist.getRepeatMode());
		// Robolectric keeps no managed dialogs: show again the one that was up, as the system would.
		activity.showDialog(2);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog must belong to the new activity, not the destroyed one.
		assertSame(activity, dialog.getOwnerActivity());
		assertTrue(dialog.isShowing());
		assertEquals("Song 3", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
		assertEquals("The third song.", ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
	}

	@Test
	public void timeFormatShowsMinutesAndHours() {
		// A negative time shows as 0:00. 65999 ms is 65 whole seconds with the fraction dropped,
		// so it reads 1:05. 3601000 ms is 3601 s, one hour and one second, which gains the hour
		// field.
		assertEquals("0:00", TimeFormat.format(-1));
		assertEquals("1:05", TimeFormat.format(65999));
		assertEquals("1:00:01", TimeFormat.format(3601000));
	}

}
