package com.ralreza.lagubatak;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Downloads extra FROM_URI to extra TO_PATH over HTTP, one intent at a time. The body goes to
 * TO_PATH + ".tmp" and is renamed to TO_PATH when complete. Broadcasts
 * FileDownloader.broadcast.DOWNLOADING (FROM_URI, TO_PATH), then DOWNLOADED (FROM_URI, TO_PATH,
 * AUTOPLAY), CANCELLED (FROM_URI) or ERROR (FROM_URI, ERROR_MESSAGE). The action
 * FileDownloader.action.CANCEL with FROM_URI stops the download of that URI in progress.
 */
public class FileDownloader extends IntentService {

	static final String CANCEL = "com.ralreza.lagubatak.FileDownloader.action.CANCEL";

	private volatile String currentUri;
	private volatile boolean cancelled;

	public FileDownloader () {
		super("FileDownloader");
	}

	@Override
	public int onStartCommand (Intent intent, int flags, int startId) {
		// Intents are handled one at a time, so a CANCEL queued behind the download it targets
		// would come too late: it takes effect here, as it arrives.
		if (intent != null && CANCEL.equals(intent.getAction())
				&& currentUri != null && currentUri.equals(intent.getStringExtra("com.ralreza.lagubatak.extra.FROM_URI")))
			cancelled = true;
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent (Intent intent) {
		if (CANCEL.equals(intent.getAction())) return;

		final String fromUri = intent.getStringExtra("com.ralreza.lagubatak.extra.FROM_URI");
		final String toPath = intent.getStringExtra("com.ralreza.lagubatak.extra.TO_PATH");
		final String accept = intent.getStringExtra("com.ralreza.lagubatak.extra.ACCEPT_HEADER");
		final ArrayList<String> unacceptable = intent.getStringArrayListExtra("com.ralreza.lagubatak.extra.UNACCEPTABLE_MIME_TYPES");

		cancelled = false;
		currentUri = fromUri;

		Intent status = newBroadcast("com.ralreza.lagubatak.FileDownloader.broadcast.DOWNLOADING", fromUri);
		status.putExtra("com.ralreza.lagubatak.extra.TO_PATH", toPath);
		sendBroadcast(status);

		final File temp = new File(toPath + ".tmp");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(fromUri).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (accept != null) connection.setRequestProperty("Accept", accept);

			final int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
			final String type = connection.getContentType();
			if (type != null && unacceptable != null
					&& unacceptable.contains(type.split(";")[0].trim().toLowerCase(Locale.US)))
				throw new IOException("Unacceptable content type " + type);

			final InputStream in = connection.getInputStream();
			final OutputStream out = new FileOutputStream(temp);
			try {
				final byte[] buffer = new byte[8192];
				int n;
				while (!cancelled && (n = in.read(buffer)) != -1)
					out.write(buffer, 0, n);
			} finally {
				out.close();
				in.close();
			}

			if (cancelled) {
				temp.delete();
				status = newBroadcast("com.ralreza.lagubatak.FileDownloader.broadcast.CANCELLED", fromUri);
			} else if (temp.renameTo(new File(toPath))) {
				status = newBroadcast("com.ralreza.lagubatak.FileDownloader.broadcast.DOWNLOADED", fromUri);
				status.putExtra("com.ralreza.lagubatak.extra.TO_PATH", toPath);
				status.putExtra("com.ralreza.lagubatak.extra.AUTOPLAY",
						intent.getBooleanExtra("com.ralreza.lagubatak.extra.AUTOPLAY", false));
			} else throw new IOException("Cannot write " + toPath);
		} catch (IOException e) {
			temp.delete();
			status = newBroadcast("com.ralreza.lagubatak.FileDownloader.broadcast.ERROR", fromUri);
			status.putExtra("com.ralreza.lagubatak.extra.ERROR_MESSAGE", e.toString());
		} finally {
			if (connection != null) connection.disconnect();
			currentUri = null;
		}
		sendBroadcast(status);
	}

	private static Intent newBroadcast (String action, String fromUri) {
		final Intent intent = new Intent(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ralreza.lagubatak.extra.FROM_URI", fromUri);
		return intent;
	}
}
