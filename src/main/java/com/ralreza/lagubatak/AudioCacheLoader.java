package com.ralreza.lagubatak;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads an audio cache map from the app's private file named by extra FILENAME and answers with
 * AudioCacheLoader.broadcast.LOADED (the map in extra AUDIO_CACHE; an empty map when the file
 * does not exist yet) or ERROR, both carrying FILENAME.
 */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader () {
		super("AudioCacheLoader");
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onHandleIntent (Intent intent) {
		final String fileName = intent.getStringExtra("com.ralreza.lagubatak.extra.FILENAME");
		Intent answer;
		try {
			AudioCacheMap cache = new AudioCacheMap();
			if (getFileStreamPath(fileName).exists()) {
				ObjectInputStream in = new ObjectInputStream(openFileInput(fileName));
				try {
					cache = new AudioCacheMap((ConcurrentHashMap<String, CacheItem>) in.readObject());
				} finally {
					in.close();
				}
			}
			answer = new Intent("com.ralreza.lagubatak.AudioCacheLoader.broadcast.LOADED");
			answer.putExtra("com.ralreza.lagubatak.extra.AUDIO_CACHE", cache);
		} catch (IOException | ClassNotFoundException | ClassCastException e) {
			answer = new Intent("com.ralreza.lagubatak.AudioCacheLoader.broadcast.ERROR");
		}
		answer.addCategory(Intent.CATEGORY_DEFAULT);
		answer.putExtra("com.ralreza.lagubatak.extra.FILENAME", fileName);
		sendBroadcast(answer);
	}
}
