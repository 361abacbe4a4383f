/*
 * Runs on IntentService's worker thread, one request at a time. onHandleIntent reads the item,
 * folder and type extras and calls setRingtone. setRingtone maps the type to a public folder and a
 * MediaStore flag, opens the track through openTrack, writes it out through copy, registers it
 * through insert, and then makes the new row the default sound. Any IOException or
 * RuntimeException along the way turns the single result broadcast into ACTION_ERROR.
 */
package com.ralreza.lagubatak;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Copies a playlist track (an asset of the playlist folder, or a remote file) into the public
 * Ringtones, Notifications or Alarms folder, adds it to MediaStore.Audio and makes it the default
 * sound of the requested RingtoneManager type. Broadcasts RINGTONE_SET, or ERROR when a step fails.
 */
public class SetRingtoneService extends IntentService {

	static final String EXTRA_AUDIO_ITEM = "com.ralreza.lagubatak.SetRingtoneService.AUDIO_ITEM";
	static final String EXTRA_AUDIO_FOLDER = "com.ralreza.lagubatak.SetRingtoneService.AUDIO_FOLDER";
	static final String EXTRA_RINGTONE_TYPE = "com.ralreza.lagubatak.SetRingtoneService.RINGTONE_TYPE";
	static final String ACTION_RINGTONE_SET = "com.ralreza.lagubatak.SetRingtoneService.RINGTONE_SET";
	static final String ACTION_ERROR = "com.ralreza.lagubatak.SetRingtoneService.ERROR";

	/**
	 * Applies both to connecting and to each read of a remote track, so a stalled server fails the
	 * request after 15 s without data instead of blocking the worker thread for good.
	 */
	private static final int TIMEOUT_MILLIS = 15000;

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action;
		try {
			// A missing ringtone type extra falls back to TYPE_RINGTONE. A missing item makes
			// openTrack throw NullPointerException, which is caught below as an error.
			setRingtone((AudioItem) intent.getParcelableExtra(EXTRA_AUDIO_ITEM),
					intent.getStringExtra(EXTRA_AUDIO_FOLDER),
					intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE));
			action = ACTION_RINGTONE_SET;
		} catch (IOException e) {
			e.printStackTrace();
			action = ACTION_ERROR;
		} catch (RuntimeException e) {
			e.printStackTrace();
			action = ACTION_ERROR;
		}
		Intent result = new Intent(action);
		// With CATEGORY_DEFAULT on the intent, only receivers whose filter also lists that
		// category match the broadcast.
		result.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(result);
	}

	private void setRingtone(AudioItem item, String folder, int type) throws IOException {
		String directory;
		String flag;
		// Chooses the public folder and the MediaStore flag column together: TYPE_NOTIFICATION
		// goes to Notifications with IS_NOTIFICATION, and TYPE_ALARM goes to Alarms with IS_ALARM.
		switch (type) {
		case RingtoneManager.TYPE_NOTIFICATION:
			directory = Environment.DIRECTORY_NOTIFICATIONS;
			flag = MediaStore.Audio.AudioColumns.IS_NOTIFICATION;
			break;
		case RingtoneManager.TYPE_ALARM:
			directory = Environment.DIRECTORY_ALARMS;
			flag = MediaStore.Audio.AudioColumns.IS_ALARM;
			break;
		// Every other value, including TYPE_RINGTONE and combined or unknown type values, is
		// handled as a ringtone.
		default:
			directory = Environment.DIRECTORY_RINGTONES;
			flag = MediaStore.Audio.AudioColumns.IS_RINGTONE;
			break;
		}
		// Opened first, so a track that cannot be read leaves nothing behind.
		InputStream track = openTrack(item, folder);
		// The file name is the last path segment of the item's uri, e.g. "music/a.mp3" gives
		// "a.mp3". It names the copy and is used to guess its MIME type.
		String name = Uri.parse(item.getUri()).getLastPathSegment();
		String mimeType = URLConnection.guessContentTypeFromName(name);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
		// guessContentTypeFromName only knows some extensions, so a name it cannot place is stored
		// as audio/mpeg.
		values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/mpeg");
		values.put(flag, Boolean.TRUE);
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// Scoped storage: the media store creates the file in the public folder, and the track
			// is written through its uri.
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
			// insert throws instead of returning null, so the output stream is never opened for a
			// row that was not created.
			uri = insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			// copy flushes and closes both the track and the media store's output stream, whether
			// or not the copy succeeds.
			copy(track, getContentResolver().openOutputStream(uri));
		} else {
			File dir = Environment.getExternalStoragePublicDirectory(directory);
			// An existing folder is used as it is; otherwise it is created with its parents, and a
			// failure aborts before any file is written.
			if (!dir.isDirectory() && !dir.mkdirs()) {
				throw new IOException("Cannot create " + dir);
			}
			File file = new File(dir, name);
			// A file of the same name already in the folder is truncated and overwritten.
			copy(track, new FileOutputStream(file));
			String path = file.getAbsolutePath();
			values.put(MediaStore.MediaColumns.DATA, path);
			// The content uri is chosen from the path, so a file on internal or external storage
			// goes into the matching volume's table.
			Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(path);
			// A file set before is replaced, so its old row goes first.
			getContentResolver().delete(contentUri, MediaStore.MediaColumns.DATA + "=?", new String[] { path });
			uri = insert(contentUri, values);
		}
		// Reached only after a row was inserted in one of the two branches, so the default always
		// points at a row made by this call; when an earlier step throws, the previous default is
		// kept.
		RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
	}

	/** A local track is the asset folder/uri (uri alone without a folder); a remote one its URL. */
	private InputStream openTrack(AudioItem item, String folder) throws IOException {
		// Remote items are read from the URL in their uri; the folder is not used for them.
		if (item.isRemote()) {
			URLConnection connection = new URL(item.getUri()).openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			return connection.getInputStream();
		}
		String path = item.getUri();
		// Example: folder "music" and uri "a.mp3" open the asset "music/a.mp3", while a null or
		// empty folder opens "a.mp3" at the asset root.
		if ((folder != null) && !"".equals(folder)) {
			path = folder + "/" + path;
		}
		return getAssets().open(path);
	}

	/**
	 * ContentResolver.insert reports failure with null; turning that into an IOException lets
	 * onHandleIntent report it as an ERROR broadcast.
	 */
	private Uri insert(Uri contentUri, ContentValues values) throws IOException {
		Uri uri = getContentResolver().insert(contentUri, values);
		if (uri == null) {
			throw new IOException("Cannot add " + values + " to the media store");
		}
		return uri;
	}

	/**
	 * Copies in 8192-byte chunks until read returns -1. The nested finally blocks close out and
	 * then in, whether or not the copy or the closing of out fails.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
