/*
 * Each test starts a loopback HttpServer serving three paths, builds a fresh AudioCacheService,
 * and drives it by calling its methods or onStartCommand directly. Worker services the service
 * starts are taken from the shadow application's started-service queue. runStartedServices runs
 * them synchronously, with each intent first passed through a Parcel. Results are read from the
 * service's state, the files on disk and the broadcasts the shadow application recorded. The slow
 * path and its two latches let a test cancel a download partway through.
 */
package com.ralreza.lagubatak;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The audio cache jobs end to end: AudioCacheService with its worker services (run here as the
 * system would run them), against an HTTP server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

	/**
	 * Prefixes of the extra, action and broadcast names the service uses. The tests build full
	 * names from them, so they must match the service's own strings.
	 */
	private static final String EXTRA = "com.ralreza.lagubatak.extra.";
	private static final String ACTION = "com.ralreza.lagubatak.AudioCache.action.";
	private static final String BROADCAST = "com.ralreza.lagubatak.AudioCache.broadcast.";

	/**
	 * 50000 bytes of a repeating, varying pattern, so a byte-for-byte comparison catches a
	 * truncated or reordered copy.
	 */
	private static final byte[] AUDIO = new byte[50000];
	static {
		for (int i = 0; i < AUDIO.length; i++) AUDIO[i] = (byte) (i * 31);
	}

	private HttpServer server;
	private ExecutorService executor;
	private String base;
	/**
	 * Written by a server thread and read by the test thread; volatile makes the last request's
	 * Accept header visible.
	 */
	private volatile String acceptHeader;
	/**
	 * slowStarted opens once the slow handler has flushed its first 1000 bytes, and slowRelease
	 * lets that handler send the rest.
	 */
	private final CountDownLatch slowStarted = new CountDownLatch(1);
	private final CountDownLatch slowRelease = new CountDownLatch(1);

	private Application app;
	private ServiceController<AudioCacheService> controller;
	private AudioCacheService service;

	@Before
	public void setUp () throws IOException {
		// Settings.isStorageAvailable reads this state, so every test sees external storage as
		// mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();

		// Port 0 lets the system pick a free port, which is read back into base below. Binding to
		// loopback keeps the server local to the test machine.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/song.mp3", new HttpHandler() {
			@Override
			public void handle (HttpExchange exchange) throws IOException {
				// Recorded so the first test can check the Accept header that the download request
				// carries.
				acceptHeader = exchange.getRequestHeaders().getFirst("Accept");
				exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
				// The fixed length is sent as Content-Length, so the client knows how many bytes
				// make a complete body.
				exchange.sendResponseHeaders(200, AUDIO.length);
				OutputStream out = exchange.getResponseBody();
				out.write(AUDIO);
				out.close();
			}
		});
		server.createContext("/page.mp3", new HttpHandler() {
			@Override
			public void handle (HttpExchange exchange) throws IOException {
				// A 200 answer with the type text/html, served at a .mp3 path, for the refused
				// content type test.
				byte[] body = "<html><body>not found</body></html>".getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.createContext("/slow.mp3", new HttpHandler() {
			@Override
			public void handle (HttpExchange exchange) throws IOException {
				exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
				exchange.sendResponseHeaders(200, AUDIO.length);
				OutputStream out = exchange.getResponseBody();
				// Only the first 1000 bytes go out, and they are flushed, so the client is
				// mid-download when slowStarted opens.
				out.write(AUDIO, 0, 1000);
				out.flush();
				slowStarted.countDown();
				try {
					// Waits at most 10 s; the rest of the body is sent even if the latch times
					// out.
					slowRelease.await(10, TimeUnit.SECONDS);
					out.write(AUDIO, 1000, AUDIO.length - 1000);
					out.close();
				} catch (InterruptedException | IOException e) {
					// An interrupt from shutdownNow, or a client that has already gone away, ends
					// the exchange without the rest of the body.
					exchange.close();
				}
			}
		});
		// A pool of separate threads lets the slow handler block while other requests are still
		// served.
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();

		// Every test starts from a newly created service; the save and load test destroys this one
		// itself.
		controller = Robolectric.buildService(AudioCacheService.class).create();
		service = controller.get();
	}

	@After
	public void tearDown () {
		// Released first, so a slow handler that is still waiting does not hold up stop or the
		// executor.
		slowRelease.countDown();
		server.stop(0);
		executor.shutdownNow();
	}

	private static void idle () {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The intent as a service in this process receives it: through a Parcel. */
	private static Intent delivered (Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// Without the test's class loader, app Parcelable extras in the copy could not be
		// unmarshalled.
		copy.setExtrasClassLoader(AudioCacheServiceTest.class.getClassLoader());
		return copy;
	}

	private Intent nextStartedService () {
		return shadowOf(app).getNextStartedService();
	}

	/** Runs each worker service that was started, one intent at a time, and delivers broadcasts. */
	@SuppressWarnings("unchecked")
	private void runStartedServices () throws ClassNotFoundException {
		// Idles first, so work the service posted to the main thread, which may start services,
		// runs before the queue is read.
		idle();
		Intent intent;
		while ((intent = nextStartedService()) != null) {
			Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
			// Each worker is created, handles one intent and is destroyed on the test thread. The
			// main looper is then idled, so its broadcasts and callbacks are delivered before the
			// next intent.
			Robolectric.buildIntentService(type, delivered(intent)).create().handleIntent().destroy();
			idle();
		}
	}

	/**
	 * Returns the most recent broadcast with the given action, or null when none was sent since
	 * the last clearBroadcastIntents.
	 */
	private Intent lastBroadcast (String action) {
		Intent found = null;
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if (action.equals(intent.getAction())) found = intent;
		return found;
	}

	private void start (AudioCacheService target, String action, String extra, String value) {
		Intent intent = new Intent(ACTION + action, null, app, AudioCacheService.class);
		intent.putExtra(EXTRA + extra, value);
		// Calls onStartCommand directly, so only the services this command itself starts need
		// runStartedServices.
		target.onStartCommand(intent, 0, 1);
	}

	private String download (String path) throws Exception {
		String uri = base + path;
		Intent intent = new Intent(ACTION + "DOWNLOAD", null, app, AudioCacheService.class);
		intent.putExtra(EXTRA + "FROM_URI", uri);
		// AUTOPLAY is set so the tests can check that it comes back on the DOWNLOADED broadcast.
		intent.putExtra(EXTRA + "AUTOPLAY", true);
		service.onStartCommand(intent, 0, 1);
		runStartedServices();
		return uri;
	}

	@Test
	public void downloadStoresTheFileAndASecondDownloadIsAlreadyInCache () throws Exception {
		String uri = download("/song.mp3");

		assertTrue(service.isCached(uri));
		assertEquals(CacheState.DOWNLOADED, service.getStatus(uri));
		assertTrue(service.getItem(uri).isComplete());
		File file = new File(service.getFilePath(uri));
		assertEquals(new File(service.getCacheDirPath()), file.getParentFile());
		assertTrue(file.getName().endsWith(".mp3"));
		assertArrayEquals(AUDIO, Files.readAllBytes(file.toPath()));
		// Both the file and its .tmp sibling are checked, so a completed download must leave only
		// the final name.
		assertFalse(new File(file.getPath() + ".tmp").exists());
		assertEquals("audio/*", acceptHeader);

		Intent downloaded = lastBroadcast(BROADCAST + "DOWNLOADED");
		assertNotNull(downloaded);
		assertEquals(uri, downloaded.getStringExtra(EXTRA + "FROM_URI"));
		assertEquals(file.getPath(), downloaded.getStringExtra(EXTRA + "TO_PATH"));
		assertTrue(downloaded.getBooleanExtra(EXTRA + "AUTOPLAY", false));
		assertNotNull(lastBroadcast(BROADCAST + "DOWNLOADING"));
		Intent status = lastBroadcast(BROADCAST + "STATUS_CHANGE");
		assertEquals("DOWNLOADED", status.getStringExtra(EXTRA + "STATUS"));
		assertEquals(uri, status.getStringExtra(EXTRA + "FILE"));

		// Cleared so the assertions below see only the broadcasts of the second download.
		shadowOf(app).clearBroadcastIntents();
		download("/song.mp3");
		Intent already = lastBroadcast(BROADCAST + "ALREADY_IN_CACHE");
		assertNotNull(already);
		assertEquals(file.getPath(), already.getStringExtra(EXTRA + "TO_PATH"));
		assertNull(lastBroadcast(BROADCAST + "DOWNLOADED"));
		// A cache hit must leave the entry READY rather than DOWNLOADED.
		assertEquals(CacheState.READY, service.getStatus(uri));
	}

	@Test
	public void aRefusedContentTypeEndsInError () throws Exception {
		String uri = download("/page.mp3");

		assertEquals(CacheState.ERROR, service.getStatus(uri));
		assertFalse(service.isCached(uri));
		// Neither the final file nor its .tmp sibling may remain after a refused download.
		assertFalse(new File(service.getFilePath(uri)).exists());
		assertFalse(new File(service.getFilePath(uri) + ".tmp").exists());
		Intent error = lastBroadcast(BROADCAST + "ERROR");
		assertEquals(uri, error.getStringExtra(EXTRA + "FILE"));
		// The error message must name the refused type, here the text/html sent by the handler.
		assertTrue(error.getStringExtra(EXTRA + "ERROR_MESSAGE").contains("text/html"));
	}

	@Test
	public void anUnreachableUrlEndsInError () throws Exception {
		// Binding a socket and then closing it yields a port that is very likely unused, so the
		// connection is refused.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int closedPort = socket.getLocalPort();
		socket.close();
		// base is replaced after setUp, so download targets the closed port instead of the running
		// server.
		base = "http://127.0.0.1:" + closedPort;
		String uri = download("/song.mp3");

		assertEquals(CacheState.ERROR, service.getStatus(uri));
		assertFalse(service.isCached(uri));
		assertNotNull(lastBroadcast(BROADCAST + "ERROR"));
	}

	@Test
	public void cancelDuringADownloadEndsInCancelled () throws Exception {
		final String uri = base + "/slow.mp3";
		assertTrue(service.download(uri, false, false));
		// Taken from the queue here rather than through runStartedServices, so the downloader can
		// be run by hand on a separate thread.
		final Intent request = delivered(nextStartedService());
		final IntentServiceController<FileDownloader> downloader =
				Robolectric.buildIntentService(FileDownloader.class, request).create();
		// the download runs on a thread of its own, as on IntentService's worker thread
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run () {
				downloader.get().onHandleIntent(request);
			}
		});
		worker.start();
		// Once slowStarted opens, the first 1000 bytes have been sent and the worker is
		// mid-download.
		assertTrue(slowStarted.await(10, TimeUnit.SECONDS));
		// Idling lets the main-thread work posted so far run before the status is read.
		idle();
		assertEquals(CacheState.DOWNLOADING, service.getStatus(uri));

		// cancelDownload only queues a CANCEL intent for the downloader. The test hands that
		// intent to the same downloader instance through onStartCommand while the worker is still
		// waiting.
		service.cancelDownload(uri);
		Intent cancel = nextStartedService();
		assertEquals("com.ralreza.lagubatak.FileDownloader.action.CANCEL", cancel.getAction());
		downloader.get().onStartCommand(delivered(cancel), 0, 2);
		// Releasing the server lets the blocked read return, so the worker can see the cancel and
		// finish; join gives it 10 s to do so.
		slowRelease.countDown();
		worker.join(10000);
		assertFalse(worker.isAlive());
		idle();

		assertEquals(CacheState.CANCELLED, service.getStatus(uri));
		assertFalse(service.isCached(uri));
		assertFalse(new File(service.getFilePath(uri)).exists());
		// A cancelled download must leave neither a partial .tmp file nor a final file.
		assertFalse(new File(service.getFilePath(uri) + ".tmp").exists());
		Intent cancelled = lastBroadcast("com.ralreza.lagubatak.FileDownloader.broadcast.CANCELLED");
		assertEquals(uri, cancelled.getStringExtra(EXTRA + "FROM_URI"));
		downloader.destroy();
	}

	@Test
	public void deleteRemovesTheFileAndTheEntryIsNoLongerCached () throws Exception {
		String uri = download("/song.mp3");
		File file = new File(service.getFilePath(uri));
		assertTrue(file.exists());

		start(service, "DELETE", "FROM_URI", uri);
		// The deletion is awaited by polling for up to 10 s and idling the main looper each round,
		// rather than by running started services.
		long end = System.currentTimeMillis() + 10000;
		while (service.isCached(uri) && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			idle();
		}

		assertFalse(service.isCached(uri));
		assertFalse(file.exists());
		Intent deleted = lastBroadcast(BROADCAST + "DELETED");
		assertEquals(uri, deleted.getStringExtra(EXTRA + "FROM_URI"));
		assertEquals(file.getPath(), deleted.getStringExtra(EXTRA + "TO_PATH"));
	}

	@Test
	public void saveThenLoadInANewServiceBringsTheEntriesBack () throws Exception {
		String uri = download("/song.mp3");
		String path = service.getFilePath(uri);
		// The pinned flag and the saved position are set so the reload can show that they were
		// saved too.
		service.setPinned(uri, true);
		service.setSavedPosition(uri, 1234);

		start(service, "SAVE_CACHE", "FILENAME", "test_cache.dat");
		runStartedServices();
		assertEquals("test_cache.dat", lastBroadcast(BROADCAST + "SAVED").getStringExtra(EXTRA + "FILENAME"));
		assertTrue(app.getFileStreamPath("test_cache.dat").exists());
		controller.destroy();

		// Built after the first service is destroyed, so it starts without the entry, as the
		// assertion below checks, and can only get it from the saved file.
		AudioCacheService other = Robolectric.buildService(AudioCacheService.class).create().get();
		assertFalse(other.contains(uri));
		start(other, "LOAD_CACHE", "FILENAME", "test_cache.dat");
		runStartedServices();

		assertEquals("test_cache.dat", lastBroadcast(BROADCAST + "LOADED").getStringExtra(EXTRA + "FILENAME"));
		assertTrue(other.contains(uri));
		assertTrue(other.isCached(uri));
		assertEquals(path, other.getFilePath(uri));
		assertEquals(CacheState.DOWNLOADED, other.getStatus(uri));
		assertTrue(other.getItem(uri).isPinned());
		assertEquals(1234, other.getItem(uri).savedPosition);

		// the loaded map reports status changes through the new service
		other.setStatus(uri, CacheState.PLAYING);
		assertEquals("PLAYING", lastBroadcast(BROADCAST + "STATUS_CHANGE").getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void bindingAScreenLoadsItsCacheFileAndSwitchingSavesItFirst () throws Exception {
		// onBind returns a ServiceBinder whose getService gives this same service, as a client in
		// the process would receive it.
		ServiceBinder<?> binder = (ServiceBinder<?>) controller.get().onBind(new Intent(app, AudioCacheService.class));
		AudioCacheService bound = (AudioCacheService) binder.getService();
		// The load requested here is carried out by the worker services that runStartedServices
		// runs.
		bound.requestCache("Audio147541_cache.dat");
		runStartedServices();
		assertEquals("Audio147541_cache.dat", bound.cacheFileName);
		assertEquals("Audio147541_cache.dat", lastBroadcast(BROADCAST + "LOADED").getStringExtra(EXTRA + "FILENAME"));

		String uri = download("/song.mp3");
		// Switching to another file must first save the current one, shown by that file existing
		// afterwards, and must leave the new map without the downloaded uri.
		bound.requestCache("Audio147724_cache.dat");
		runStartedServices();
		assertTrue(app.getFileStreamPath("Audio147541_cache.dat").exists());
		assertEquals("Audio147724_cache.dat", bound.cacheFileName);
		assertFalse(bound.contains(uri));

		// Switching back loads the saved file, so the earlier download is cached again.
		bound.requestCache("Audio147541_cache.dat");
		runStartedServices();
		assertEquals("Audio147541_cache.dat", bound.cacheFileName);
		assertTrue(bound.isCached(uri));
	}
}
