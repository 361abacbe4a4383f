/*
 * Builds one AudioService and one AudioCacheService per harness, registers their binders for the
 * intents the screens bind with, and fixes the duration and prepare delay of every
 * ShadowMediaPlayer source. run then drains the started-service queue. AudioService and
 * AudioCacheService get onStartCommand with rising start ids, and any other component is run once
 * as an IntentService. The main looper is idled after each delivery so that posted work and
 * broadcasts follow.
 */
package com.ralreza.lagubatak;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays the system's part for the tests: the screens' binds reach the real AudioService and
 * AudioCacheService, and every intent a screen or service starts is handed on to the service it
 * names. Every audio source plays for DURATION ms after PREPARE_DELAY ms.
 */
final class AppHarness {

	static final int DURATION = 60000;
	static final int PREPARE_DELAY = 10;

	final Application app = RuntimeEnvironment.getApplication();
	final AudioService audioService = Robolectric.buildService(AudioService.class).create().get();
	final AudioCacheService cacheService = Robolectric.buildService(AudioCacheService.class).create().get();
	private int startId;

	AppHarness() {
		// Applies to every data source, so tests need not register each track. The timings run on
		// the shadow clock that idleFor advances.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, PREPARE_DELAY));
		// The null action covers a bind whose intent has no action. The start and play actions are
		// read from the service itself, so they stay in step with it.
		String[] audioActions = { null, audioService.getStartAction(), audioService.getPlayAction() };
		for (String action : audioActions) {
			register(new Intent(action, null, app, AudioService.class), audioService.onBind(null));
		}
		register(new Intent("com.ralreza.lagubatak.AudioCache.action.START", null, app, AudioCacheService.class),
				cacheService.onBind(null));
	}

	private void register(Intent intent, android.os.IBinder binder) {
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
	}

	/** Hands on every started intent, letting the main thread run after each, until none is left. */
	void run() {
		idle();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			deliver(intent);
			idle();
		}
	}

	@SuppressWarnings("unchecked")
	void deliver(Intent intent) {
		ComponentName component = intent.getComponent();
		if (component.getClassName().equals(AudioService.class.getName())) {
			// startId grows across both services, so each delivery gets a distinct id, as the
			// system would give.
			audioService.onStartCommand(intent, 0, ++startId);
		} else if (component.getClassName().equals(AudioCacheService.class.getName())) {
			cacheService.onStartCommand(intent, 0, ++startId);
		} else {
			try {
				// Any other named component must be an IntentService. It is created, handles this
				// one intent and is destroyed, all on the test thread. A class name that cannot be
				// found fails the test.
				Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(component.getClassName());
				Robolectric.buildIntentService(type, intent).create().handleIntent().destroy();
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the main thread run, and the player prepare, for the given time. */
	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

}
