/*
 * Turns the audio service's broadcasts into updates of Audio147725's controls. STATE_CHANGED sets
 * the play/pause buttons, seek bar, elapsed time, fader and title for each PlayerState, then
 * redraws the list. POSITION_CHANGED moves the bar and label, and NOW_PLAYING_TEXT_CHANGED and
 * ERROR set the title. TRACK_CHANGED is accepted and ignored. View fields are read from the
 * activity on every broadcast and null-checked, since they may not exist yet.
 */
package com.ralreza.lagubatak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Mirrors the service's playback state in the activity's controls. It takes effect only while the
 * service holds this activity's playlist.
 */
public class Audio147725AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * The activity must be non-null, because onReceive dereferences it without a check.
	 */
	public Audio147725AudioServiceReceiver(final Audio147725 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		final String action = intent.getAction();
		
		if (activity.isPlayingCurrentPlaylist())
		{
			if ("com.ralreza.lagubatak.broadcast.STATE_CHANGED".equals(action))
			{
				// An absent or unknown state name makes valueOf throw.
				final PlayerState newState = PlayerState.valueOf(intent.getStringExtra("com.ralreza.lagubatak.extra.STATE"));
				
				// A PlayerState not listed here skips the switch but still redraws the list.
				switch (newState)
				{
					case Preparing:
						if (activity.audioService != null)
						{
							// The title comes from the service, and only while it is bound.
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						
						activity.updatePlayPauseButtons(true);
						
						// The label is set VISIBLE explicitly after the fader stops; both objects
						// must exist for either step to run.
						if (activity.fader != null && activity.timeCurrentView != null)
						{
							activity.fader.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						
						if (activity.seekBar != null)
						{
							// Preparing restarts the bar at zero before any position broadcast
							// arrives.
							activity.seekBar.setProgress(0);
						}
						
						activity.setCurrentTimeText("0:00");
						break;
						
					case Playing:
						// Playing leaves the progress to updateSeekBar instead of resetting it.
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						
						if (activity.fader != null && activity.timeCurrentView != null)
						{
							activity.fader.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;
						
					case Paused:
						activity.updatePlayPauseButtons(false);
						
						// Paused is the only state that starts the fader, and it does not touch
						// the time view.
						if (activity.fader != null)
						{
							activity.fader.start();
						}
						break;
						
					case Stopped:
						if (activity.seekBar == null)
						{
							// If the seek bar is not known yet, it is looked up and cached, so a
							// stop resets it whenever the layout has one.
							activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
						}
						
						if (activity.seekBar != null)
						{
							activity.seekBar.setProgress(0);
						}
						
						activity.setCurrentTimeText("0:00");
						activity.updatePlayPauseButtons(false);
						
						if (activity.fader != null && activity.timeCurrentView != null)
						{
							activity.fader.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						
						// The title is blanked on stop unless it already shows the no_track
						// placeholder.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
						{
							activity.setTrackTitle("");
						}
						
						break;
				}
				
				// Redraws the rows after every state change.
				final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.ralreza.lagubatak.broadcast.POSITION_CHANGED".equals(action))
			{
				if (activity.seekBar != null)
				{
					// A missing extra defaults to 0, which rewinds both bar and label.
					final int position = intent.getIntExtra("com.ralreza.lagubatak.extra.SEEK_POSITION", 0);
					
					activity.seekBar.setProgress(position);
					activity.setCurrentTimeText(TimeFormat.format(position));
				}
			}
			else if ("com.ralreza.lagubatak.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String trackTitle = intent.getStringExtra("com.ralreza.lagubatak.extra.NOW_PLAYING_TEXT");
				
				// An empty text shows no_track. While stopped, any other text is blanked unless
				// the title already shows no_track.
				if (trackTitle == null || trackTitle.length() == 0)
				{
					trackTitle = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null && (activity.audioService.getState() == PlayerState.Stopped))
				{
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
					{
						trackTitle = "";
					}
				}
				
				// Example: the text "Song" while the service is Stopped and the title is not
				// no_track ends as an empty title, while the same text during Playing is shown as
				// is.
				activity.setTrackTitle(trackTitle);
			}
			else if ("com.ralreza.lagubatak.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.ralreza.lagubatak.broadcast.ERROR".equals(action))
			{
				final String message = intent.getStringExtra("com.ralreza.lagubatak.extra.ERROR_MESSAGE");
				
				// A missing message leaves the current title unchanged.
				if (message != null)
				{
					activity.setTrackTitle(message);
				}
			}
		}
	}
	
	/**
	 * Set once in the constructor and read by every branch.
	 */
	final Audio147725 activity;
}
