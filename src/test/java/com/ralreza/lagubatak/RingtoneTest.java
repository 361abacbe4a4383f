/*
 * Checks the three default-sound entries (menu groups 1 to 3) on every playlist screen. With
 * storage mounted, each entry must point the matching default URI at a media store row that holds
 * the asset's exact bytes, the title Song 2, the type's folder and its flag. It must also
 * broadcast RINGTONE_SET to the screen's own receiver. With storage unmounted, or with a live
 * stream as the track, each entry must only show its refusal toast and start no service. The four
 * arrays below are indexed by group minus one.
 */
package com.ralreza.lagubatak;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;

/**
 * The context menu's Ringtone, Notification sound and Alarm sound entries on each screen:
 * SetRingtoneService makes the track's file the default sound; a stream, or missing external
 * storage, is refused with its toast.
 */
@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {

	/**
	 * Parallel tables read at group - 1, so their order must match menu groups 1 to 3: group 2,
	 * for example, reads TYPE_NOTIFICATION, DIRECTORY_NOTIFICATIONS, IS_NOTIFICATION and
	 * "notification sound".
	 */
	private static final int[] TYPES = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
	private static final String[] FOLDERS = { Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_ALARMS };
	private static final String[] FLAGS = { MediaStore.Audio.AudioColumns.IS_RINGTONE, MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
			MediaStore.Audio.AudioColumns.IS_ALARM };
	private static final String[] NAMES = { "ringtone", "notification sound", "alarm sound" };

	@Test
	public void entriesMakeTheTrackTheDefaultSound() throws Exception {
		// Storage stays mounted for this whole test; unmounted, every entry is refused with a
		// toast instead, as the second test shows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppHarness h = new AppHarness();
		ContentResolver resolver = h.app.getContentResolver();
		for (Class<? extends Activity> type : TrackInfoTest.SCREENS) {
			Activity screen = TrackInfoTest.open(h, type);
			// Position 1 is picked below, so the expected bytes are song2.mp3 from this screen's
			// own asset folder.
			byte[] track = read(h.app.getAssets().open(type.getSimpleName() + "/song2.mp3"));
			for (int group = 1; group <= 3; group++) {
				// Clearing first makes get(0) below the broadcast from this group's entry, not one
				// left over from the previous group.
				shadowOf(h.app).clearBroadcastIntents();
				TrackInfoTest.select(screen, group, 1);
				// The harness runs after the selection so the entry's result is in place before
				// the default URI is read.
				h.run();

				// The default is a media store row (Robolectric's fake media provider) holding the file.
				String what = type.getSimpleName() + " " + NAMES[group - 1];
				Uri uri = RingtoneManager.getActualDefaultRingtoneUri(h.app, TYPES[group - 1]);
				// Reading the file back through the resolver and comparing byte for byte shows the
				// row really holds the asset's content, not just a matching title.
				assertArrayEquals(what, track, read(resolver.openInputStream(uri)));
				Cursor row = resolver.query(uri, new String[] { MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.RELATIVE_PATH,
						FLAGS[group - 1] }, null, null, null);
				// moveToFirst returns false, failing the test, when the URI names no row.
				assertTrue(what, row.moveToFirst());
				assertEquals(what, "Song 2", row.getString(0));
				assertEquals(what, FOLDERS[group - 1], row.getString(1));
				// Only this type's flag is checked to be 1; the other two flags are not looked at.
				assertEquals(what, 1, row.getInt(2));
				row.close();
				// The service answers RINGTONE_SET, which this screen's receiver is registered for.
				Intent answer = shadowOf(h.app).getBroadcastIntents().get(0);
				assertEquals(what, SetRingtoneService.ACTION_RINGTONE_SET, answer.getAction());
				boolean heard = false;
				// The answer counts as heard when any receiver registered for it is the class
				// named after the screen plus SetRingtoneReceiver, e.g.
				// com.ralreza.lagubatak.Audio147541SetRingtoneReceiver.
				for (BroadcastReceiver receiver : shadowOf(h.app).getReceiversForIntent(answer)) {
					heard |= receiver.getClass().getName().equals(type.getName() + "SetRingtoneReceiver");
				}
				assertTrue(what, heard);
			}
		}
	}

	@Test
	public void missingStorageAndStreamAreRefused() {
		AppHarness h = new AppHarness();
		for (Class<? extends Activity> type : TrackInfoTest.SCREENS) {
			Activity screen = TrackInfoTest.open(h, type);
			// Unmounting after the screen is open means the refusal is decided when the entry is
			// handled, and the toast is read right after select.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
			for (int group = 1; group <= 3; group++) {
				TrackInfoTest.select(screen, group, 1);
				assertEquals(type.getSimpleName(), "No external storage to save the " + NAMES[group - 1], ShadowToast.getTextOfLatestToast());
			}
			// Storage is mounted again first, so the toasts below can only come from the stream
			// check and not from missing storage.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			// Position 0 below picks this single item; its STREAM type must be what makes each
			// entry refuse.
			TrackInfoTest.useStream(screen, new AudioItem("http://" + InetAddress.getLoopbackAddress().getHostAddress() + "/;stream",
					"Radio", "", TrackType.STREAM, 0));
			for (int group = 1; group <= 3; group++) {
				TrackInfoTest.select(screen, group, 0);
				assertEquals(type.getSimpleName(), "Cannot use a live stream as " + NAMES[group - 1], ShadowToast.getTextOfLatestToast());
			}
			// After all six refusals on this screen, not one service start may be queued.
			assertNull(shadowOf(h.app).getNextStartedService());
		}
	}

	/**
	 * Reads the whole stream in 8192-byte chunks, writing only the count each read returned, and
	 * closes it before returning the bytes.
	 */
	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int count; (count = in.read(buffer)) != -1;) {
			out.write(buffer, 0, count);
		}
		in.close();
		return out.toByteArray();
	}
}
