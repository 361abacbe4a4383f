/*
 * Tests the Track info entry (menu group 6) on every playlist screen. Local and remote tags come
 * from Robolectric's shadow retriever, and stream status comes from a JDK HttpServer on a free
 * loopback port. AsyncTasks go to a single-thread executor, so finishTasks can wait for all
 * fetches by queueing an empty task behind them. The server's handler counts hits, signals
 * requested, waits on gate, then sends page; tests swap those volatile fields to hold, fail or
 * count requests. The static helpers open, select and useStream are also called from the other
 * screen tests.
 */
package com.ralreza.lagubatak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Track info from each screen's context menu: a local track's tags, a live stream's status page
 * (served on loopback), a failing stream, a cancelled fetch; and the status page's parsing.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

	/**
	 * The three playlist screens every per-screen test loops over; RingtoneTest and
	 * ScreenLifecycleTest use the same list.
	 */
	static final List<Class<? extends Activity>> SCREENS = Arrays.<Class<? extends Activity>>asList(
			Audio147541.class, Audio147724.class, Audio147725.class);
	/**
	 * Multi-line dialog text is expected to be joined with the platform line separator, so the
	 * expected strings are built from it.
	 */
	static final String SEP = System.getProperty("line.separator");

	/** The fetch tasks run here, so a test can wait for them. */
	private final ExecutorService tasks = Executors.newSingleThreadExecutor();
	private HttpServer server;
	/**
	 * Requests that reached the handler; reset per screen where the count is checked.
	 */
	private final AtomicInteger hits = new AtomicInteger();
	/**
	 * The body sent for /7.html. The default holds six numbers and a title, which fetchStatus
	 * reports in this order: current listeners 12, status 1, peak 30, max 100, unique 9, bitrate
	 * 128.
	 */
	private volatile String page = "<html><body>12,1,30,100,9,128,Artist - Song</body></html>";
	/**
	 * A count of zero lets the handler answer at once; a test installs a count of 1 to hold a
	 * request, with a 10 second cap.
	 */
	private volatile CountDownLatch gate = new CountDownLatch(0);
	/**
	 * Counted down by every request, so a test can wait until the fetch has really reached the
	 * server.
	 */
	private volatile CountDownLatch requested = new CountDownLatch(1);
	private String streamUrl;

	@Before
	public void setUp() throws Exception {
		// Set before any task starts, so every AsyncTask of the test runs on this one thread.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		// Port 0 lets the system choose a free port; the chosen one is read back from getAddress
		// to build the URL.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/7.html", exchange -> {
			hits.incrementAndGet();
			requested.countDown();
			try {
				// The result of await is ignored, so after 10 seconds the page is sent even if the
				// gate never opened.
				gate.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			// ISO-8859-1 turns each character of the page into one byte, so the length sent in the
			// headers matches the body.
			byte[] body = page.getBytes("ISO-8859-1");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		InetSocketAddress address = server.getAddress();
		// Only /7.html is served, so fetching this stream URL reaches the handler only through the
		// status page path derived from it.
		streamUrl = "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/;stream.mp3";
	}

	@After
	public void tearDown() {
		server.stop(0);
		// shutdownNow interrupts a task still waiting on a latch, and DataSource.reset undoes the
		// descriptor transform set by the tag tests.
		tasks.shutdownNow();
		DataSource.reset();
	}

	@Test
	public void localTrackShowsItsTagsAndDescription() throws Exception {
		// The shadow retriever reads no files: it answers with the tags registered for the data
		// source, here keyed by the asset's offset in the packaged app (the real files carry the same).
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		AppHarness h = new AppHarness();
		for (Class<? extends Activity> type : SCREENS) {
			String name = type.getSimpleName();
			AssetFileDescriptor afd = h.app.getAssets().openFd(name + "/song2.mp3");
			// Each screen has its own asset folder, so each song2.mp3 has its own offset and
			// therefore its own data source and tags.
			DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Song 2");
			ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Test Artist");
			// substring(5) drops the five letters of Audio, so Audio147541 expects the album
			// Playlist 147541.
			ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Playlist " + name.substring(5));
			ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2016");
			Activity screen = open(h, type);

			// Group 6 is track info; position 1 is the track whose tags were just registered.
			select(screen, 6, 1);
			finishTasks();

			Dialog dialog = trackInfoDialog();
			assertEquals(name, "Song 2", text(dialog, R.id.title_text));
			assertEquals(name, "Test Artist", text(dialog, R.id.artist_text));
			assertEquals(name, "Playlist " + name.substring(5), text(dialog, R.id.album_text));
			assertEquals(name, "2016", text(dialog, R.id.year_text));
			// The expected description is entry 1 of the screen's description array; Audio147541
			// and Audio147724 share one array.
			assertEquals(name, h.app.getResources().getStringArray(
					type == Audio147725.class ? R.array.Audio147725_track_descriptions : R.array.Audio147541_track_descriptions)[1],
					text(dialog, R.id.description_text));
			dialog.dismiss();
		}
	}

	/**
	 * Playlist 3 rotated while a local track's info loads: its playlist comes back only later from
	 * the manager, and the progress dialog, shown again as the system would, fetches the tags anew.
	 */
	@Test
	public void rotationWhileLocalTrackInfoLoadsShowsItsTags() throws Exception {
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		AppHarness h = new AppHarness();
		AssetFileDescriptor afd = h.app.getAssets().openFd("Audio147725/song2.mp3");
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
				afd.getLength()), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Test Artist");
		afd.close();
		ActivityController<Audio147725> controller = Robolectric.buildActivity(Audio147725.class).setup();
		h.run();
		CountDownLatch held = new CountDownLatch(1);
		// Filling the single executor with a task that waits on held keeps the tag fetch queued
		// until after the recreate.
		tasks.submit(() -> held.await(10, TimeUnit.SECONDS));
		select(controller.get(), 6, 1);

		controller.recreate();
		Audio147725 activity = controller.get();
		activity.showDialog(3);
		// The executor is released only once the new progress dialog is up, so every queued fetch
		// runs against the new activity.
		held.countDown();
		finishTasks();
		Dialog dialog = trackInfoDialog();
		// The result must land in a dialog owned by the new activity; its title is expected as
		// Song 2 although only the artist tag was registered here.
		assertSame(activity, dialog.getOwnerActivity());
		assertEquals("Song 2", text(dialog, R.id.title_text));
		assertEquals("Test Artist", text(dialog, R.id.artist_text));
	}

	@Test
	public void remoteTrackShowsTheTagsReadFromItsUrl() throws Exception {
		// Only the URL string matters here: it keys the tags in the shadow retriever, and the
		// remote item built from it is given to each screen.
		String url = streamUrl.replace("/;stream.mp3", "/song.mp3");
		DataSource source = DataSource.toDataSource(url, new java.util.HashMap<String, String>());
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Remote Artist");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Remote Album");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
		AppHarness h = new AppHarness();
		for (Class<? extends Activity> type : SCREENS) {
			Activity screen = open(h, type);
			useStream(screen, new AudioItem(url, "Remote", "A remote song.", TrackType.REMOTE, 0));
			// Position 0 is the only item in the playlist useStream installed.
			select(screen, 6, 0);
			finishTasks();
			Dialog dialog = trackInfoDialog();
			assertEquals(type.getSimpleName(), "Remote Artist", text(dialog, R.id.artist_text));
			assertEquals("Remote Album", text(dialog, R.id.album_text));
			assertEquals("1999", text(dialog, R.id.year_text));
			assertEquals("A remote song.", text(dialog, R.id.description_text));
			dialog.dismiss();
		}
	}

	@Test
	public void streamShowsItsStatusPageAndCancellingStopsTheFetch() throws Exception {
		AppHarness h = new AppHarness();
		for (Class<? extends Activity> type : SCREENS) {
			Activity screen = open(h, type);
			useStream(screen, new AudioItem(streamUrl, "Radio", "A test stream.", TrackType.STREAM, 0));

			// The first request is held by the server and cancelled from the progress dialog.
			gate = new CountDownLatch(1);
			requested = new CountDownLatch(1);
			select(screen, 6, 0);
			// Waiting for requested ensures the fetch is in flight, so the cancel meets a running
			// task and not a queued one.
			assertTrue(requested.await(10, TimeUnit.SECONDS));
			Dialog progress = ShadowDialog.getLatestDialog();
			// The order is cancel, idle, then open the gate: the late response must neither show a
			// result dialog nor mark the URL as bad.
			progress.cancel();
			AppHarness.idle();
			gate.countDown();
			finishTasks();
			assertFalse(type.getSimpleName(), progress.isShowing());
			// The progress dialog still being the latest shows that no result dialog appeared
			// after the cancel.
			assertSame(type.getSimpleName(), progress, ShadowDialog.getLatestDialog());
			assertNull(lastBad(screen));

			// This request is answered at once because the gate was counted down above.
			select(screen, 6, 0);
			finishTasks();
			Dialog dialog = trackInfoDialog();
			// The title reads the item's title, a blank line, then the song title taken from the
			// page.
			assertEquals("Radio" + SEP + SEP + "Artist - Song", text(dialog, R.id.title_text));
			assertEquals("Stream is online" + SEP + "12 listeners (9 unique)" + SEP + "Peak listeners: 30" + SEP
					+ "Max listeners: 100" + SEP + "Bitrate: 128 kbps", text(dialog, R.id.shoutcast_text));
			assertEquals("A test stream.", text(dialog, R.id.description_text));
			dialog.dismiss();
		}
	}

	@Test
	public void failingStreamShowsTheItemAndIsNotFetchedAgain() throws Exception {
		page = "<html><body>Server is busy</body></html>";
		AppHarness h = new AppHarness();
		for (Class<? extends Activity> type : SCREENS) {
			Activity screen = open(h, type);
			useStream(screen, new AudioItem(streamUrl, "Radio", "A test stream.", TrackType.STREAM, 0));
			// Reset per screen, so the count below covers only this screen's two requests.
			hits.set(0);
			for (int request = 0; request < 2; request++) {
				select(screen, 6, 0);
				finishTasks();
				Dialog dialog = trackInfoDialog();
				assertEquals("Radio", text(dialog, R.id.title_text));
				assertEquals(View.GONE, dialog.findViewById(R.id.shoutcast_text).getVisibility());
				assertEquals("A test stream.", text(dialog, R.id.description_text));
				dialog.dismiss();
				assertEquals(streamUrl, lastBad(screen));
				// The count stays 1 after the second request: once the URL is in lastBad, the
				// status page is not requested again and only the item's own info is shown.
				assertEquals(type.getSimpleName(), 1, hits.get());
			}
		}
	}

	@Test
	public void statusPageParsingAndErrors() throws Exception {
		// Upper-case tags and commas inside the title: only the first six commas split fields, and
		// the rest stays in the title.
		page = "<HTML><BODY>3,0,5,50,2,64,Artist, The - Song, Part 2</BODY></HTML>";
		List<String> calls = fetchStatus(streamUrl);
		assertEquals(1, calls.size());
		assertEquals("3 0 5 50 2 64 Artist, The - Song, Part 2", calls.get(0));

		for (String notStatus : new String[] { "<html><body>Not here</body></html>",
				"<html><body>3,0,5,x,2,64,Song</body></html>" }) {
			page = notStatus;
			assertEquals(Arrays.asList("error -3 " + streamUrl, "null"), fetchStatus(streamUrl));
		}

		// Binding and then closing a socket leaves a loopback port with nothing listening, so the
		// connection fails with error -1, then null.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		String unreachable = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + closed.getLocalPort() + "/";
		assertEquals(Arrays.asList("error -1 " + unreachable, "null"), fetchStatus(unreachable));
	}

	/** Runs a StreamMetadataTask and returns what its callback heard, in order. */
	private List<String> fetchStatus(String url) throws Exception {
		final List<String> calls = new ArrayList<String>();
		new StreamMetadataTask(new StreamInfoCallback() {
			@Override
			public void onStreamInfo(StreamData d) {
				// Each callback is recorded as one string in arrival order, so the list shows an
				// error before the null data that follows it.
				calls.add(d == null ? "null" : d.getCurrentListeners() + " " + d.getStatus() + " " + d.getPeakListeners() + " "
						+ d.getMaxListeners() + " " + d.getUniqueListeners() + " " + d.getBitrate() + " " + d.getSongTitle());
			}

			@Override
			public void onError(String failed, int result) {
				calls.add("error " + result + " " + failed);
			}
		}).execute(url);
		finishTasks();
		return calls;
	}

	/** Waits for the fetch tasks started so far, then lets the main thread deliver their results. */
	private void finishTasks() throws Exception {
		AppHarness.idle();
		// Idling first lets the main thread hand queued tasks to the executor; the empty task can
		// only finish after every earlier one, with a 20 second cap.
		tasks.submit(() -> { }).get(20, TimeUnit.SECONDS);
		AppHarness.idle();
	}

	static Activity open(AppHarness h, Class<? extends Activity> type) {
		Activity screen = Robolectric.buildActivity(type).setup().get();
		// The harness runs after setup, so the screen is fully started before a test picks entries
		// on it.
		h.run();
		return screen;
	}

	/** Picks a context menu entry: group = action, item id = list position. */
	static void select(Activity screen, int group, int position) {
		RoboMenuItem item = new RoboMenuItem(position);
		item.setGroupId(group);
		// onContextItemSelected must return true, meaning the screen handled that group; idling
		// then runs whatever it posted, such as a toast or dialog.
		assertTrue(screen.onContextItemSelected(item));
		AppHarness.idle();
	}

	/** Gives the screen a playlist holding just this item (the screens' own tracks are all local). */
	static void useStream(Activity screen, AudioItem item) {
		Playlist playlist = new Playlist("Radio/streams", "Radio", null, new ArrayList<AudioItem>(Arrays.asList(item)));
		// Each screen class has its own playlist field, so the cast chooses it; anything that is
		// neither Audio147541 nor Audio147724 is taken as Audio147725.
		if (screen instanceof Audio147541) {
			((Audio147541) screen).playlist = playlist;
		} else if (screen instanceof Audio147724) {
			((Audio147724) screen).playlist = playlist;
		} else {
			((Audio147725) screen).playlist = playlist;
		}
	}

	private static String lastBad(Activity screen) {
		if (screen instanceof Audio147541) {
			// Audio147541 names its field lastBad7Html, the other two lastBadHtml; the tests
			// expect it to hold the stream URL whose status page failed, or null.
			return ((Audio147541) screen).lastBad7Html;
		}
		return (screen instanceof Audio147724) ? ((Audio147724) screen).lastBadHtml : ((Audio147725) screen).lastBadHtml;
	}

	private static Dialog trackInfoDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails unless the latest dialog is still showing, so a cancelled or dismissed dialog is
		// never taken for the result.
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
