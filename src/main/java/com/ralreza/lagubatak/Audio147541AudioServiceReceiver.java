/*
 * Writes each AudioService broadcast into the activity's title, play/pause buttons, seek bar, time
 * label and progress timer. STATE_CHANGED is decoded into a PlayerState, and each state resets a
 * different set of widgets before the list is redrawn. POSITION_CHANGED moves the seek bar and
 * time label. NOW_PLAYING_TEXT_CHANGED and ERROR replace the title. Every widget field of the
 * activity may be null, so each one is checked before use.
 */
package com.ralreza.lagubatak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Mirrors AudioService broadcasts onto the activity. Every broadcast is ignored unless the service
 * is playing the activity's own playlist. TRACK_CHANGED matches no branch and changes nothing.
 */
public class Audio147541AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * Held for the receiver's lifetime; every handler reads and writes this activity's fields
	 * directly.
	 */
	final Audio147541 activity;
	public Audio147541AudioServiceReceiver(Audio147541 activity)
	{
		super();
        this.activity = activity;
	}


	@Override
	public void onReceive(Context context, Intent intent)
	{
		// A null action matches none of the equals checks below, because equals is called on the
		// constant, so such an intent does nothing.
		String action = intent.getAction();
		// Rechecked on every broadcast, so once the service switches to another playlist this
		// screen stops taking updates at once.
		if (activity.isPlayingPlaylist())
        {
            if ("com.ralreza.lagubatak.broadcast.STATE_CHANGED".equals(action))
            {
				PlayerState state;
				// A null STATE extra throws NullPointerException. A name that is not a PlayerState
				// constant throws IllegalArgumentException.
				state = PlayerState.valueOf(intent.getStringExtra("com.ralreza.lagubatak.extra.STATE"));
                switch (state)
                {
                    // Preparing passes true to updatePlayPauseButtons, as Playing does, and zeroes
                    // the seek bar and time label before the new track has a position.
                    case Preparing:
                        if (activity.audioService != null)
                        {
                            // With no audioService the title is left as it was.
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTimer != null)
                        {
                            // The timer is stopped and the time view shown again only once that
                            // view has been looked up.
                            if (activity.currentTimeView != null)
                            {
                                activity.progressTimer.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (activity.seekBar != null)
                        {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    // Unlike Preparing and Stopped, Playing does not zero the seek bar or time
                    // label, so the shown position is kept.
                    case Playing:
                        activity.updatePlaybackUi();
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTimer != null)
                        {
                            if (activity.currentTimeView != null)
                            {
                                activity.progressTimer.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    // Stopped passes false to updatePlayPauseButtons, as Paused does, and zeroes
                    // the position.
                    case Stopped:
                        if (activity.seekBar == null)
                        {
                            // onStop nulls the seek bar, so it is looked up again before being
                            // reset.
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null)
                        {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");

                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTimer != null)
                        {
                            if (activity.currentTimeView != null)
                            {
                                activity.progressTimer.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }

                        // If we're stopping after playing a bad URI, show the stopped text
                        if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        {
                            // A null statusText or one equal to no_track leaves the title alone.
                            // Any other statusText, such as an error message, blanks it.
                            activity.setTrackTitle("");
                        }
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTimer != null)
                        {
                            // Paused is the only state that starts progressTimer. Preparing,
                            // Playing and Stopped stop it.
                            activity.progressTimer.start();
                        }
                        break;
                }
                // Rows are redrawn after every state change so the current-track marker follows.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                // A null adapter skips the redraw. An adapter that is not a BaseAdapter makes the
                // cast above throw ClassCastException.
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.ralreza.lagubatak.broadcast.POSITION_CHANGED".equals(action))
            {
                // Position updates are dropped while no seek bar is held.
                if (activity.seekBar != null)
                {
                    // A missing SEEK_POSITION extra reads as 0 and resets the bar. The same
                    // integer feeds the seek bar and TimeFormat.format, so both show one position.
                    int position = intent.getIntExtra("com.ralreza.lagubatak.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormat.format(position));

                }
            }
            else if ("com.ralreza.lagubatak.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlayingText = intent.getStringExtra("com.ralreza.lagubatak.extra.NOW_PLAYING_TEXT");
                // Empty text shows no_track. Non-empty text arriving while stopped is blanked if a
                // status other than no_track is showing.
                if ((nowPlayingText == null) || (nowPlayingText.length() == 0))
                {
                    nowPlayingText = activity.getString(R.string.no_track);
                }
                else if ((activity.audioService != null) && (activity.audioService.getState() == PlayerState.Stopped))
                {
                    // Example: the text for a new track arrives while the service is stopped and
                    // statusText holds an error message, so an empty title is shown. With
                    // statusText null, the text is shown as it came.
                    if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    {
                        nowPlayingText = "";
                    }
                }
                activity.setTrackTitle(nowPlayingText);
            }
            else if (!"com.ralreza.lagubatak.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ralreza.lagubatak.broadcast.ERROR".equals(action))
            {
                // Display the error text.
                String message = intent.getStringExtra("com.ralreza.lagubatak.extra.ERROR_MESSAGE");
                // Only ERROR reaches this branch. A missing ERROR_MESSAGE extra leaves the current
                // title unchanged.
                if (message != null)
                {
                    activity.setTrackTitle(message);
                }
            }
        }
	}
}
