/*
 * Checks Playlist's moves and shuffle directly, and drives Audio147725_PlaylistManager as an
 * IntentService with its ACTION_* intents, then reads back readStatus and the last broadcast. The
 * manager's playlist is static: setPlaylist seeds what a handler works on and getCurrentPlaylist
 * reads the result, so each case seeds or clears it before handling. A loopback HttpServer serves
 * the remote .m3u lists. Its /slow.m3u handler counts down requested and then blocks on release,
 * which lets cancelStopsExpanding deliver CANCEL while the manager is still waiting. tearDown
 * releases the handler before stopping the server, so a blocked request never waits out its
 * ten-second timeout.
 */
package com.ralreza.lagubatak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The rules the playlist jobs rest on: Playlist's moves by repeat mode and its shuffle, and
 * Audio147725_PlaylistManager's load (age check), expand (.m3u reading) and cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistRulesTest {

	/**
	 * SAVE writes and LOAD reads this file under getFileStreamPath; writeSaved and the truncation
	 * step overwrite it directly to test the age and parse checks.
	 */
	private static final String FILE = "Audio147725_playlist.json";
	private static final Class<Audio147725_PlaylistManager> MANAGER = Audio147725_PlaylistManager.class;

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * requested counts down when /slow.m3u is asked for, and release lets that request answer;
	 * each latch opens once per test instance.
	 */
	private final CountDownLatch requested = new CountDownLatch(1), release = new CountDownLatch(1);
	private HttpServer server;
	private String base;

	@After
	public void tearDown() {
		release.countDown();
		if (server != null) {
			server.stop(0);
		}
	}

	/** Serves /list.m3u, a /slow.m3u that waits for release, and 404 otherwise. */
	private void serve() throws IOException {
		// Port 0 binds any free loopback port, so base is built from the port the server actually
		// got.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
		server.createContext("/", (HttpExchange exchange) -> {
			String path = exchange.getRequestURI().getPath(), body = null;
			if (path.equals("/lists/list.m3u")) {
				// one.mp3 is relative and carries the title "Remote One". The second entry has an
				// empty #EXTINF title and an absolute URL, and "# a comment" is a line the reader
				// must skip.
				body = "#EXTM3U\n#EXTINF:5,Remote One\none.mp3\n# a comment\n#EXTINF:7,\n" + base + "/abs/two.mp3\n";
			} else if (path.equals("/slow.m3u")) {
				requested.countDown();
				try {
					release.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				body = "#EXTM3U\nlate.mp3\n";
			}
			// Unknown paths get a 404 with length -1, meaning no body, so an empty array is
			// written.
			byte[] bytes = (body != null) ? body.getBytes(StandardCharsets.UTF_8) : new byte[0];
			exchange.sendResponseHeaders((body != null) ? 200 : 404, (body != null) ? bytes.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
	}

	private Playlist arrays() {
		// Three local tracks from the Audio147541 arrays, "Song 1" to "Song 3", in folder
		// "Audio147541/p".
		return new PlaylistBuilder(app).setFolder("Audio147541/p").setTracks(app, R.array.Audio147541_track_files,
				R.array.Audio147541_track_titles, R.array.Audio147541_track_descriptions, R.array.Audio147541_track_types).build();
	}

	private static List<String> titles(Playlist playlist) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < playlist.size(); i++) {
			titles.add(playlist.getItem(i).getTitle());
		}
		return titles;
	}

	@Test
	public void movesFollowTheRepeatModeAndShuffleKeepsTheCurrentTrack() {
		Playlist playlist = arrays();
		playlist.setCurrentIndex(2);
		// With the default repeat mode at the last index (2), an automatic advance reports false
		// and stays at 2, while a manual one wraps to 0. Going back from 0 reports false and stays
		// at 0.
		assertFalse(playlist.moveToNext(TrackAdvance.AUTOMATIC));
		assertEquals(2, playlist.getCurrentIndex());
		assertTrue(playlist.moveToNext(TrackAdvance.MANUAL));
		assertEquals(0, playlist.getCurrentIndex());
		assertFalse(playlist.moveToPrevious());
		assertEquals(0, playlist.getCurrentIndex());

		playlist.setRepeatMode(RepeatMode.ONE_TRACK);
		// ONE_TRACK makes an automatic advance report true but stay on index 0 to replay it; a
		// manual advance still moves on, here to 1.
		assertTrue(playlist.moveToNext(TrackAdvance.AUTOMATIC));
		assertEquals(0, playlist.getCurrentIndex());
		assertTrue(playlist.moveToNext(TrackAdvance.MANUAL));
		assertEquals(1, playlist.getCurrentIndex());

		playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
		playlist.setCurrentIndex(2);
		// ALL_TRACKS wraps both ways: 2 goes forward to 0, and 0 goes back to 2.
		assertTrue(playlist.moveToNext(TrackAdvance.AUTOMATIC));
		assertEquals(0, playlist.getCurrentIndex());
		assertTrue(playlist.moveToPrevious());
		assertEquals(2, playlist.getCurrentIndex());

		playlist.setCurrentIndex(1);
		AudioItem current = playlist.getCurrentItem();
		playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
		// Ten shuffles must each keep the very same current item object, not just an equal one.
		for (int i = 0; i < 10; i++) {
			playlist.shuffle();
			assertSame(current, playlist.getCurrentItem());
		}
		playlist.setCurrentIndex(0);
		current = playlist.getCurrentItem();
		// Going back to SEQUENTIAL restores the array order and still keeps the current item.
		playlist.setPlaylistMode(PlaylistMode.SEQUENTIAL);
		assertEquals(Arrays.asList("Song 1", "Song 2", "Song 3"), titles(playlist));
		assertSame(current, playlist.getCurrentItem());
	}

	private Intent intent(String action) {
		return new Intent(action, null, app, MANAGER).putExtra(Audio147725_PlaylistManager.EXTRA_FILENAME, FILE);
	}

	private PlaylistStatus handle(Intent intent) {
		// Each call runs a fresh service through create, handleIntent and destroy on this thread,
		// then returns the status the manager recorded.
		Robolectric.buildIntentService(MANAGER, intent).create().handleIntent().destroy();
		return Audio147725_PlaylistManager.readStatus(app);
	}

	private PlaylistStatus load(long maxAge) {
		// The static playlist is cleared first, so a null after LOAD shows that nothing was
		// loaded.
		Audio147725_PlaylistManager.setPlaylist(null);
		return handle(intent(Audio147725_PlaylistManager.ACTION_LOAD)
				.putExtra(Audio147725_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, maxAge));
	}

	private void writeSaved(JSONObject saved, long timestamp) throws Exception {
		// Rewrites the saved JSON with only its timestamp replaced, so the age check is the one
		// thing that changes between loads.
		Files.write(app.getFileStreamPath(FILE).toPath(), saved.put("timestamp", timestamp).toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The store's age check and errors through the manager's LOAD, after a SAVE round trip. */
	@Test
	public void loadChecksTheSavedFilesAge() throws Exception {
		// Before any save the file is absent, giving NOT_FOUND.
		assertEquals(PlaylistStatus.NOT_FOUND, load(60000));
		Playlist playlist = arrays();
		playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
		playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
		playlist.setCurrentIndex(1);
		Audio147725_PlaylistManager.setPlaylist(playlist);
		assertEquals(PlaylistStatus.SAVED, handle(intent(Audio147725_PlaylistManager.ACTION_SAVE)));

		assertEquals(PlaylistStatus.FRESH, load(60000));
		assertTrue(playlist.contentEquals(Audio147725_PlaylistManager.getCurrentPlaylist()));
		JSONObject saved = new JSONObject(new String(Files.readAllBytes(app.getFileStreamPath(FILE).toPath()), StandardCharsets.UTF_8));
		long now = System.currentTimeMillis();
		writeSaved(saved, now - 120000);
		// A file 120000 ms old is over the 60000 ms limit, giving STALE, and no playlist is set.
		assertEquals(PlaylistStatus.STALE, load(60000));
		assertNull(Audio147725_PlaylistManager.getCurrentPlaylist());
		// A max age of 0 loads the same 120000 ms old file as FRESH, so 0 disables the age check.
		assertEquals(PlaylistStatus.FRESH, load(0));
		writeSaved(saved, now + 3600000);
		// A timestamp one hour ahead is also STALE, so a file dated in the future is not accepted
		// as fresh.
		assertEquals(PlaylistStatus.STALE, load(60000));
		// The file is truncated into invalid JSON, which must give ERROR_LOADING and a broadcast
		// carrying that status name.
		Files.write(app.getFileStreamPath(FILE).toPath(), "{\"timestamp\":".getBytes(StandardCharsets.UTF_8));
		assertEquals(PlaylistStatus.ERROR_LOADING, load(60000));
		assertEquals(PlaylistStatus.ERROR_LOADING.name(), lastBroadcast().getStringExtra(Audio147725_PlaylistManager.EXTRA_STATUS));
	}

	private Intent lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Throws if nothing has been broadcast yet.
		return sent.get(sent.size() - 1);
	}

	private static Playlist seed(String listUri) {
		// A one-item playlist whose only item is a PLAYLIST-type entry pointing at listUri, for
		// EXPAND to replace with that list's tracks.
		return new Playlist("Audio147725/p", "p", null, new ArrayList<AudioItem>(Collections.singletonList(
				new AudioItem(listUri, "List", "From afar", TrackType.PLAYLIST, 0))));
	}

	/** EXPAND of the seeded playlist plus the 147725 arrays, without a save. */
	private Intent expand() {
		// The 147725 resource arrays are added to the seeded list; the file check after the expand
		// shows that EXPAND alone writes no file.
		return intent(Audio147725_PlaylistManager.ACTION_EXPAND)
				.putExtra(Audio147725_PlaylistManager.EXTRA_FILES_RES_ID, R.array.Audio147725_track_files)
				.putExtra(Audio147725_PlaylistManager.EXTRA_TITLES_RES_ID, R.array.Audio147725_track_titles)
				.putExtra(Audio147725_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, R.array.Audio147725_track_descriptions)
				.putExtra(Audio147725_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, R.array.Audio147725_track_types);
	}

	/** .m3u reading: #EXTINF titles, relative and absolute http entries, local asset lists, a missing list. */
	@Test
	public void expandReadsRemoteAndLocalListsAndFailsOnAMissingOne() throws Exception {
		serve();
		Audio147725_PlaylistManager.setPlaylist(seed(base + "/lists/list.m3u"));
		assertEquals(PlaylistStatus.EXPANDED, handle(expand()));
		Playlist expanded = Audio147725_PlaylistManager.getCurrentPlaylist();
		List<String> tracks = new ArrayList<String>();
		for (int i = 0; i < expanded.size(); i++) {
			AudioItem item = expanded.getItem(i);
			tracks.add(item.getPosition() + " " + item.getTitle() + " " + item.getType() + " " + item.getUri());
		}
		// The relative one.mp3 resolves against /lists/ and the absolute entry is kept. The empty
		// #EXTINF title falls back to the file name "two.mp3". Positions are renumbered 0 to 5
		// across the remote entries and then the arrays' tracks, where Song 4 and Song 5 come from
		// the arrays' local list.
		assertEquals(Arrays.asList("0 Remote One REMOTE " + base + "/lists/one.mp3", "1 two.mp3 REMOTE " + base + "/abs/two.mp3",
				"2 Song 1 LOCAL song1.mp3", "3 Song 2 LOCAL song2.mp3", "4 Song 4 LOCAL song4.mp3", "5 Song 5 LOCAL song5.mp3"), tracks);
		assertFalse(app.getFileStreamPath(FILE).exists());

		Playlist missing = seed(base + "/none.m3u");
		Audio147725_PlaylistManager.setPlaylist(missing);
		// /none.m3u gets a 404, giving ERROR_EXPANDING; the seeded playlist object is left in
		// place and an error broadcast is sent.
		assertEquals(PlaylistStatus.ERROR_EXPANDING, handle(expand()));
		assertSame(missing, Audio147725_PlaylistManager.getCurrentPlaylist());
		assertEquals(Audio147725_PlaylistManager.BCAST_ACTION_ERROR, lastBroadcast().getAction());
	}

	/** CANCEL before EXPAND, and CANCEL while the expander waits for a remote list. */
	@Test
	public void cancelStopsExpanding() throws Exception {
		Intent cancel = new Intent(Audio147725_PlaylistManager.ACTION_CANCEL, null, app, MANAGER);
		Audio147725_PlaylistManager before = Robolectric.buildService(MANAGER).create().get();
		// CANCEL goes through onStartCommand on the same instance that then handles EXPAND, so the
		// expand ends CANCELLED_EXPANDING before "more.m3u" is read.
		before.onStartCommand(cancel, 0, 1);
		Audio147725_PlaylistManager.setPlaylist(seed("more.m3u"));
		before.onHandleIntent(expand());
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio147725_PlaylistManager.readStatus(app));
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING.name(), lastBroadcast().getStringExtra(Audio147725_PlaylistManager.EXTRA_STATUS));

		serve();
		Playlist slow = seed(base + "/slow.m3u");
		Audio147725_PlaylistManager.setPlaylist(slow);
		final Audio147725_PlaylistManager during = Robolectric.buildService(MANAGER).create().get();
		final Intent expand = expand();
		// onHandleIntent runs on its own thread so this thread stays free to deliver CANCEL while
		// the handler is blocked on the slow list.
		Thread worker = new Thread(() -> during.onHandleIntent(expand));
		worker.start();
		// Waiting for the request proves the expand has started, so the status must read EXPANDING
		// at this point.
		assertTrue(requested.await(10, TimeUnit.SECONDS));
		assertEquals(PlaylistStatus.EXPANDING, Audio147725_PlaylistManager.readStatus(app));
		during.onStartCommand(cancel, 0, 1);
		// The slow list is released only after the cancel. It still arrives, but the result must
		// be CANCELLED_EXPANDING with the seeded playlist untouched.
		release.countDown();
		// The join is bounded at 10 seconds, so a handler that never returns fails the assertions
		// instead of hanging the test.
		worker.join(10000);
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio147725_PlaylistManager.readStatus(app));
		assertSame(slow, Audio147725_PlaylistManager.getCurrentPlaylist());
	}
}
