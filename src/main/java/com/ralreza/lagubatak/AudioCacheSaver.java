package com.ralreza.lagubatak;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Writes the audio cache map of extra AUDIO_CACHE to the app's private file named by extra
 * FILENAME and answers with AudioCacheSaver.broadcast.SAVED or ERROR, both carrying FILENAME.
 */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver () {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent (Intent intent) {
		final String fileName = intent.getStringExtra("com.ralreza.lagubatak.extra.FILENAME");
		final AudioCacheMap cache = intent.getParcelableExtra("com.ralreza.lagubatak.extra.AUDIO_CACHE");
		String action = "com.ralreza.lagubatak.AudioCacheSaver.broadcast.SAVED";
		try {
			ObjectOutputStream out = new ObjectOutputStream(openFileOutput(fileName, MODE_PRIVATE));
			try {
				out.writeObject(cache.entries);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			action = "com.ralreza.lagubatak.AudioCacheSaver.broadcast.ERROR";
		}
		final Intent answer = new Intent(action);
		answer.addCategory(Intent.CATEGORY_DEFAULT);
		answer.putExtra("com.ralreza.lagubatak.extra.FILENAME", fileName);
		sendBroadcast(answer);
	}
}
