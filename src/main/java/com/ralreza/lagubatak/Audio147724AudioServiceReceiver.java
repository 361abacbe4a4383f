/*
 * Keeps the Audio147724 playback controls in step with the audio service. State changes drive the
 * play/pause buttons, seek bar, elapsed-time label, blinking indicator and title. Position changes
 * move the seek bar, and now-playing text and error messages go to the title. Each broadcast reads
 * and writes the activity's package-visible fields directly, so seekBar, progressIndicator,
 * timeCurrentView, statusText and audioService may be null at any point and are checked before
 * use.
 */
package com.ralreza.lagubatak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Broadcasts are ignored unless the service holds this activity's playlist. After any state change
 * the list redraws. The STATE extra must be a PlayerState name, because valueOf throws on null or
 * an unknown name.
 */
public class Audio147724AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Fixed at construction; every handler reads and writes this activity's fields.
	 */
	final Audio147724 activity;
	
	public Audio147724AudioServiceReceiver(final Audio147724 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		if (activity.isPlayingPlaylist()) {
			if ("com.ralreza.lagubatak.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.ralreza.lagubatak.extra.STATE");
				switch (PlayerState.valueOf(stateString)) {
				// The title is cleared on stop unless it already shows the no_track string.
				case Stopped:
					// Reset the seek bar and elapsed time
					if (activity.seekBar == null) {
						// The seek bar may not have been looked up yet, so it is fetched from the
						// layout and cached in the activity, which lets later position broadcasts
						// reach it.
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					// Bar and label both return to zero so a stopped track shows no stale
					// position.
					activity.setCurrentTimeText("0:00");
					// The flag passed is true only for Preparing and Playing, and false for
					// Stopped and Paused.
					activity.updatePlayPauseButtons(false);
					// Stopping the indicator could leave the label in its hidden blink phase, so
					// it is made visible again; both views must exist for either step.
					if ((activity.progressIndicator != null) && (activity.timeCurrentView != null)) {
						activity.progressIndicator.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Preparing:
					// The title is pulled from the service and is skipped while the service is
					// unbound.
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					if ((activity.progressIndicator != null) && (activity.timeCurrentView != null)) {
						activity.progressIndicator.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTimeText("0:00");
					break;
				case Playing:
					// Unlike Preparing, progress is not reset to zero here; refreshSeekBar is left
					// to set it.
					activity.refreshSeekBar();
					activity.updatePlayPauseButtons(true);
					if ((activity.progressIndicator != null) && (activity.timeCurrentView != null)) {
						activity.progressIndicator.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					break;
				// A paused track starts the blinking elapsed-time indicator; the other states stop
				// it and make the time visible.
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.progressIndicator != null) {
						activity.progressIndicator.start();
					}
					break;
				// Any other PlayerState value only triggers the list redraw below.
				default:
					break;
				}
				// The adapter is cast to BaseAdapter, so any other adapter type would throw
				// ClassCastException here.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.ralreza.lagubatak.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// SEEK_POSITION uses the same units as the seek bar and TimeFormat.format.
					int seconds = intent.getIntExtra("com.ralreza.lagubatak.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seconds);
					activity.setCurrentTimeText(TimeFormat.format(seconds));
				}
			} else if ("com.ralreza.lagubatak.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.ralreza.lagubatak.extra.NOW_PLAYING_TEXT");
				// Empty text shows no_track. While the service is stopped, any other title is
				// blanked instead of showing the new text.
				if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else {
					if ((activity.audioService != null) && (activity.audioService.getState() == PlayerState.Stopped)) {
						if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					}
				}
				activity.setTrackTitle(nowPlayingText);
			} else if ("com.ralreza.lagubatak.broadcast.ERROR".equals(action)) {
				String errorMsg = intent.getStringExtra("com.ralreza.lagubatak.extra.ERROR_MESSAGE");
				// A missing message leaves the current title unchanged.
				if (errorMsg != null) {
					activity.setTrackTitle(errorMsg);
				}
			}
		}
	}
}
