/*
 * Repeats a runnable on the main looper: start posts the first tick at once, and each tick posts
 * the next after 500 ms while running is set. stop clears the flag and removes any queued tick, so
 * the cycle ends even between ticks. start and stop should be called on the main thread.
 */
package com.ralreza.lagubatak;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a runnable on the main thread every 500 ms from start() until stop(), e.g. to blink the
 * elapsed-time label while playback is paused.
 */
public class ProgressTimer
{
	private static final long INTERVAL_MS = 500L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable runnable;
	private boolean running;

	private final Runnable tick = new Runnable()
	{
		@Override
		public void run()
		{
			runnable.run();
			// Checked after the runnable, so a runnable that calls stop() ends the cycle.
			if (running)
			{
				handler.postDelayed(this, INTERVAL_MS);
			}
		}
	};

	public ProgressTimer(Runnable runnable)
	{
		this.runnable = runnable;
	}

	/** Runs the runnable now and then every interval; does nothing while already running. */
	public void start()
	{
		if (!running)
		{
			running = true;
			// The first tick runs on the next loop pass, not after a delay.
			handler.post(tick);
		}
	}

	public void stop()
	{
		running = false;
		handler.removeCallbacks(tick);
	}
}
