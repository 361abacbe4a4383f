/*
 * doInBackground derives the status page URL from the stream URL and reads the page whole. It
 * keeps only the text between <body> and </body> when both are present, hands that to
 * StreamData.parse, and notes any failure in errorResult. onPostExecute runs on the main thread
 * and turns a null result into onError followed by onStreamInfo(null), unless the task was
 * cancelled. onCancelled drops the callback.
 */
package com.ralreza.lagubatak;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Fetches a live stream's status page (http://host:port/7.html) off the main thread and reports
 * its StreamData, or an error followed by null, unless the task was cancelled.
 */
public final class StreamMetadataTask extends AsyncTask<String, Void, StreamData> implements TrackInfoTask {

	private static final int TIMEOUT_MILLIS = 10000;

	private StreamInfoCallback callback;
	private String url;
	/**
	 * Set on the background thread and read in onPostExecute, where AsyncTask makes the write
	 * visible. It stays 0 when parsing succeeds.
	 */
	private int errorResult;

	public StreamMetadataTask(StreamInfoCallback callback) {
		this.callback = callback;
	}

	@Override
	protected StreamData doInBackground(String... params) {
		// Only the first parameter is used, and it is kept so onError can report it.
		url = params[0];
		String page;
		try {
			page = readStatusPage(url);
		} catch (IOException e) {
			errorResult = -1;
			return null;
		}
		String lower = page.toLowerCase(Locale.US);
		int start = lower.indexOf("<body>");
		int end = lower.indexOf("</body>");
		// The tags are found in the lowercased copy, so "<BODY>" matches too. The substring is cut
		// from the original page so the song title keeps its case. A page without both tags is
		// parsed whole.
		if ((start >= 0) && (end > start)) {
			page = page.substring(start + "<body>".length(), end);
		}
		StreamData data = StreamData.parse(page);
		if (data == null) {
			errorResult = -3;
		}
		return data;
	}

	private static String readStatusPage(String streamUrl) throws IOException {
		URL stream = new URL(streamUrl);
		URL statusPage = new URL("http", stream.getHost(), stream.getPort(), "/7.html");
		HttpURLConnection connection = (HttpURLConnection) statusPage.openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			// Stream servers answer 7.html only to browser-like clients.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
				// ISO-8859-1 maps every byte to one character, so any page decodes without an
				// error.
				return out.toString("ISO-8859-1");
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	@Override
	protected void onPostExecute(StreamData data) {
		// A cancelled task does not report its result even if the fetch finished.
		if (!isCancelled() && (callback != null)) {
			if (data == null) {
				// errorResult is -1 or -3 here, as set by doInBackground, and is reported with the
				// URL before the null result.
				callback.onError(url, errorResult);
			}
			callback.onStreamInfo(data);
		}
	}

	@Override
	protected void onCancelled() {
		// Dropping the callback keeps a cancelled task from holding on to its listener.
		callback = null;
	}
}
