package com.ralreza.lagubatak;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the tracks of the playlist the screens hand it with one MediaPlayer. The screens bind to it
 * (onBind gives a ServiceBinder) and send it start intents with the actions of the get...Action()
 * members; it reports back through broadcasts with category DEFAULT, which the screens'
 * AudioServiceReceivers read.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	private static final String ACTION_PREFIX = "com.ralreza.lagubatak.audio.action.";
	private static final String BROADCAST_PREFIX = "com.ralreza.lagubatak.broadcast.";
	private static final String EXTRA_PREFIX = "com.ralreza.lagubatak.extra.";

	private MediaPlayer player;
	private Playlist playlist;
	/** The track loaded into the player (kept after a stop, null until one is played). */
	private AudioItem currentItem;
	/** The id of the playlist currentItem was taken from: tracks of two screens may share a uri. */
	private String currentPlaylistId;
	private PlayerState state = PlayerState.Stopped;
	/** True while the player holds a prepared track (Playing or Paused). */
	private boolean prepared;
	/** Milliseconds the next prepared track starts at (a seek made before it was prepared); used once. */
	private int startPosition;
	/** Set by the screens, which clear it before each command they send. */
	private boolean autoResume;

	public String getStartAction()
	{
		return ACTION_PREFIX + "START";
	}

	public String getPlayAction()
	{
		return ACTION_PREFIX + "PLAY";
	}

	public String getPauseAction()
	{
		return ACTION_PREFIX + "PAUSE";
	}

	public String getStopAction()
	{
		return ACTION_PREFIX + "STOP";
	}

	public String getNextAction()
	{
		return ACTION_PREFIX + "NEXT";
	}

	public String getPreviousAction()
	{
		return ACTION_PREFIX + "PREVIOUS";
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return new ServiceBinder<AudioService>(this);
	}

	/**
	 * PLAY with TRACK_INDEX plays that track (a paused one resumes, a playing one goes on); PLAY
	 * without it, or with -1, resumes or plays the current track (the first when none is current).
	 * START only starts the service.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		String action = (intent != null) ? intent.getAction() : null;
		if (getPlayAction().equals(action))
		{
			play(intent.getIntExtra(EXTRA_PREFIX + "TRACK_INDEX", -1));
		}
		else if (getPauseAction().equals(action))
		{
			if (state == PlayerState.Playing)
			{
				player.pause();
				setState(PlayerState.Paused);
			}
		}
		else if (getStopAction().equals(action))
		{
			stop();
		}
		else if (getNextAction().equals(action))
		{
			if (playlist != null)
			{
				updatePlaylist();
				playlist.moveToNext(TrackAdvance.MANUAL);
				playTrack(playlist.getCurrentIndex());
			}
		}
		else if (getPreviousAction().equals(action))
		{
			if (playlist != null)
			{
				updatePlaylist();
				playlist.moveToPrevious();
				playTrack(playlist.getCurrentIndex());
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		player.release();
		super.onDestroy();
	}

	public Playlist getPlaylist()
	{
		return playlist;
	}

	public void setPlaylist(Playlist playlist)
	{
		this.playlist = playlist;
	}

	/**
	 * Takes the playlist's new state into account: it gets the player state, and while one of its
	 * tracks is loaded its current index is moved back onto that track if it points elsewhere
	 * (after a shuffle, or when a rebuilt playlist was handed over).
	 */
	public void updatePlaylist()
	{
		if (playlist != null)
		{
			playlist.setPlayerState(state);
			if ((state != PlayerState.Stopped) && playlist.getId().equals(currentPlaylistId)
					&& !AudioItem.isSameTrack(playlist.getCurrentItem(), currentItem))
			{
				for (int i = 0; i < playlist.size(); i++)
				{
					if (AudioItem.isSameTrack(playlist.getItem(i), currentItem))
					{
						playlist.setCurrentIndex(i);
						break;
					}
				}
			}
		}
	}

	public void setAutoResume(boolean autoResume)
	{
		this.autoResume = autoResume;
	}

	/** True while the auto-resume flag is set (nothing the screens send has cleared it). */
	public boolean isAutoPlayRequested()
	{
		return autoResume;
	}

	/**
	 * Makes the given track of the playlist (the screen's stored cursor) the one the next PLAY
	 * starts from, unless a track is loaded already.
	 */
	public void setStartPosition(int trackIndex)
	{
		if (!prepared && (playlist != null) && playlist.isValidIndex(trackIndex))
		{
			playlist.setCurrentIndex(trackIndex);
		}
	}

	/**
	 * Seeks the loaded track, or makes the position the start of the next prepared one, and
	 * broadcasts POSITION_CHANGED.
	 */
	public void seekTo(int position)
	{
		if (prepared)
		{
			player.seekTo(position);
		}
		else
		{
			startPosition = position;
		}
		Intent intent = newBroadcast("POSITION_CHANGED");
		intent.putExtra(EXTRA_PREFIX + "SEEK_POSITION", position);
		sendBroadcast(intent);
	}

	public RepeatMode getRepeatMode()
	{
		return (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
	}

	public void setRepeatMode(RepeatMode mode)
	{
		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}
	}

	public PlaylistMode getPlaylistMode()
	{
		return (playlist != null) ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
	}

	public PlayerState getState()
	{
		return state;
	}

	public boolean isPlaying()
	{
		return state == PlayerState.Playing;
	}

	public boolean isPaused()
	{
		return state == PlayerState.Paused;
	}

	public boolean isStopped()
	{
		return state == PlayerState.Stopped;
	}

	/** Preparing, playing or paused. */
	public boolean isActive()
	{
		return state != PlayerState.Stopped;
	}

	/** Stopped without having played anything since the service was created. */
	public boolean isIdle()
	{
		return (state == PlayerState.Stopped) && (currentItem == null);
	}

	/** Playing a live stream. */
	public boolean isStreaming()
	{
		return (state == PlayerState.Playing) && currentItem.getType().isLiveStream();
	}

	/** A prepared track is loaded (playing or paused). */
	public boolean hasCurrentTrack()
	{
		return prepared;
	}

	/** Milliseconds into the loaded track, -1 when none is prepared. */
	public int getPosition()
	{
		return prepared ? player.getCurrentPosition() : -1;
	}

	/** Length of the loaded track in milliseconds, -1 when none is prepared. */
	public int getDuration()
	{
		return prepared ? player.getDuration() : -1;
	}

	public AudioItem getCurrentItem()
	{
		return currentItem;
	}

	/** The loaded track's title, or the no_track text when nothing has been played. */
	public String getNowPlayingText()
	{
		return (currentItem != null) ? currentItem.getTitle() : getString(R.string.no_track);
	}

	/** PLAY: index -1 means the current track, or the first when the playlist has none. */
	private void play(int index)
	{
		if (playlist == null)
		{
			return;
		}
		if (index == -1)
		{
			index = Math.max(playlist.getCurrentIndex(), 0);
		}
		AudioItem item = playlist.getItem(index);
		if ((state != PlayerState.Stopped) && (item != null) && AudioItem.isSameTrack(item, currentItem)
				&& playlist.getId().equals(currentPlaylistId))
		{
			playlist.setCurrentIndex(index);
			if (state == PlayerState.Paused)
			{
				player.start();
				setState(PlayerState.Playing);
			}
		}
		else
		{
			playTrack(index);
		}
	}

	/** Loads the playlist's track at index into the player and prepares it asynchronously. */
	private void playTrack(int index)
	{
		AudioItem item = playlist.getItem(index);
		if (item == null)
		{
			return;
		}
		playlist.setCurrentIndex(index);
		currentItem = item;
		currentPlaylistId = playlist.getId();
		player.reset();
		prepared = false;
		setState(PlayerState.Preparing);
		sendBroadcast(newBroadcast("TRACK_CHANGED"));
		Intent textIntent = newBroadcast("NOW_PLAYING_TEXT_CHANGED");
		textIntent.putExtra(EXTRA_PREFIX + "NOW_PLAYING_TEXT", getNowPlayingText());
		sendBroadcast(textIntent);
		try
		{
			if (item.isAsset())
			{
				AssetFileDescriptor afd = getAssets().openFd(playlist.getFolder() + "/" + item.getUri());
				try
				{
					player.setDataSource(afd);
				}
				finally
				{
					afd.close();
				}
			}
			else
			{
				player.setDataSource(item.getUri());
			}
			player.prepareAsync();
		}
		catch (IOException e)
		{
			fail();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		prepared = true;
		if (startPosition > 0)
		{
			mp.seekTo(startPosition);
		}
		startPosition = 0;
		mp.start();
		setState(PlayerState.Playing);
	}

	/** Moves on by the repeat mode; stops when the playlist says it is over. */
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		updatePlaylist();
		if ((playlist != null) && playlist.moveToNext(TrackAdvance.AUTOMATIC))
		{
			playTrack(playlist.getCurrentIndex());
		}
		else
		{
			stop();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		fail();
		return true;
	}

	/** Stops, then broadcasts ERROR (after Stopped, so the screens keep the message shown). */
	private void fail()
	{
		stop();
		Intent intent = newBroadcast("ERROR");
		intent.putExtra(EXTRA_PREFIX + "ERROR_MESSAGE", "Unable to play " + currentItem.getTitle());
		sendBroadcast(intent);
	}

	private void stop()
	{
		player.reset();
		prepared = false;
		setState(PlayerState.Stopped);
		stopSelf();
	}

	private void setState(PlayerState newState)
	{
		state = newState;
		if (playlist != null)
		{
			playlist.setPlayerState(newState);
		}
		Intent intent = newBroadcast("STATE_CHANGED");
		intent.putExtra(EXTRA_PREFIX + "STATE", newState.name());
		intent.putExtra(EXTRA_PREFIX + "PLAYER_TYPE", PlayerType.STREAM.ordinal());
		sendBroadcast(intent);
	}

	/** A broadcast of this app's package with category DEFAULT, as the screens' filters expect. */
	private Intent newBroadcast(String name)
	{
		Intent intent = new Intent(BROADCAST_PREFIX + name);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setPackage(getPackageName());
		return intent;
	}
}
