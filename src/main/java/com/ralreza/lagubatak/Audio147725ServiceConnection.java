package com.ralreza.lagubatak;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio147725 to AudioService. The service gets the screen's playlist when it has none;
 * when it already holds the same playlist, the screen and its adapter adopt the service's
 * instance, so both share one object. Then the controls are brought up to date.
 */
final class Audio147725ServiceConnection implements ServiceConnection
{
	final Audio147725 activity;

	Audio147725ServiceConnection(Audio147725 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service)
	{
		activity.audioService = (AudioService)((ServiceBinder)service).getService();
		activity.bound = true;
		
		if (activity.playlist != null)
		{
			final Playlist servicePlaylist = activity.audioService.getPlaylist();
			
			if (servicePlaylist == null || servicePlaylist.size() == 0)
			{
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.updatePlaylist();
			}
			else if (activity.playlist.isSamePlaylist(servicePlaylist))
			{
				activity.playlist = servicePlaylist;
				activity.audioService.updatePlaylist();
				final PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
				
				if (adapter != null)
				{
					adapter.setPlaylist(servicePlaylist);
				}
			}
			
			if (activity.needsSync)
			{
				activity.updateListAdapter(activity.getListView());
			}
		}
		
		activity.updateSeekBar();
		
		// A track of this playlist that is paused blinks its time, as the receivers do on Paused.
		if (activity.isPlayingCurrentPlaylist() && activity.audioService.getState() == PlayerState.Paused)
		{
			activity.fader.start();
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName className)
	{
		activity.bound = false;
	}
}
