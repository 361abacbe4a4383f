/*
 * Shows a fixed playlist, built from string-array resources, in a list screen whose controls drive
 * a bound AudioService mostly by sending it action intents. A bound AudioCacheService handles
 * downloads, and a track-info dialog is filled by background metadata tasks. When the playlist is
 * expandable, it is loaded, expanded and saved by Audio147541_PlaylistManager, and its results
 * come back as broadcasts. Three receivers catch those broadcasts; they are registered in onStart
 * and removed in onStop, the same span during which both services are bound. Shuffle and repeat
 * modes are stored in a named preferences file and pushed to both the local playlist and the
 * service's playlist. The list scroll position and the current track go to the activity's own
 * preferences.
 */
package com.ralreza.lagubatak;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * A list activity for one playlist; it is its own click listener, so the transport buttons and the
 * shuffle and repeat boxes all arrive at onClick, dispatched on the view id.
 */
public class Audio147541 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Named preferences file for PLAYLIST_MODE and REPEAT_MODE. It is a different file from
	 * getPreferences(MODE_PRIVATE), which holds the list scroll position, player state and current
	 * track.
	 */
	private static final String PREFERENCES_NAME = "com.ralreza.lagubatak.AudioActivity";

	/**
	 * Shared by every instance; here it only supplies the action bar style in onCreate.
	 */
	private static ThemeHelper helper = new ThemeHelper();
	/**
	 * -1 means the theme has not been looked up yet; onCreate fills it once and later calls reuse
	 * it.
	 */
	int themeId = -1;

	/**
	 * Non-null from its registration in onStart until onStop unregisters it and clears the field,
	 * so a second onStart does not register it twice.
	 */
	private Audio147541AudioServiceReceiver audioServiceReceiver;
	/**
	 * Starts null and onDestroy clears it; almost every use here first checks for null or goes
	 * through isPlayingPlaylist.
	 */
	AudioService audioService;

	/**
	 * When null, the download and delete actions fall back to starting AudioCacheService with an
	 * intent instead of calling it directly; clearCacheState sets it back to null.
	 */
	AudioCacheService cacheService;

	private Audio147541SetRingtoneReceiver ringtoneReceiver;
	private Audio147541PlaylistManagerReceiver playlistReceiver;

	/**
	 * Looked up lazily. playTrack and onStop set it to null, so the next setTrackTitle looks it up
	 * again, and updatePlaybackUi only pushes the now-playing text while it is null.
	 */
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Looked up again on every updatePlaybackUi call and cleared in onStop.
	 */
	SeekBar seekBar;
	/**
	 * startCacheRefresh requires this flag as well as a non-null cacheService; onStop clears it
	 * when it unbinds.
	 */
	boolean cacheServiceBound;
	/**
	 * Found lazily by setCurrentTime; refreshSeekState makes it visible again after the blink
	 * stops.
	 */
	TextView currentTimeView;
	private TextView totalTimeView;

	/**
	 * Null until onCreate builds it or a loaded or expanded playlist arrives; every handler checks
	 * it before use.
	 */
	Playlist playlist;
	/**
	 * Stays STREAM until onStart reads the stored player type.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Set in onRetainNonConfigurationInstance and reset in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * Saved list view state, applied once in onResume and then cleared so a later resume keeps the
	 * user's scroll.
	 */
	private Parcelable listState;

	/**
	 * A single toast is reused, so rapid mode toggles replace its text instead of queueing a row
	 * of toasts.
	 */
	private Toast toast = null;

	private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection(this);
	/**
	 * Together with serviceBindRequested, this stops onStart from binding a second time and lets
	 * onStop unbind even when the connection has not reported yet.
	 */
	boolean serviceBound = false;
	private boolean serviceBindRequested = false;

	/**
	 * Feature switches read when the context menu is built and again when an item from it is
	 * handled.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled  = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	boolean nextBlinkShowsTime = false;

	/**
	 * Created on the thread that builds the activity, so runnables posted to it run on the UI
	 * thread.
	 */
	private final Handler handler = new Handler();
	private int displayRotation = -1;

	// Progress spinner in the action bar
	private MenuItem refreshMenuItem;
	/** The share button's provider, given a fresh intent whenever the track title changes. */
	private ShareActionProvider shareActionProvider;
	/**
	 * Records a spinner request made before the options menu existed; onCreateOptionsMenu acts on
	 * it, and it is carried through instance state.
	 */
	private boolean startProgressWhenReady;

	/**
	 * Its blink runnable flashes the time while paused; resumeProgressUpdates starts it and
	 * refreshSeekState stops it.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable(this));
	/**
	 * Posted on the seek bar to move it along with playback.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable(this);

	/**
	 * At most one refresh is kept. startCacheRefresh cancels the previous one, and onStop and
	 * clearCacheState cancel and drop it.
	 */
	private CacheRefreshTask cacheRefreshTask;
    /**
     * Content view of dialog 2. onPrepareDialog fills it, and onSaveInstanceState reads its scroll
     * offset.
     */
    private View trackInfoView;
	private Dialog trackInfoDialog;

	/**
	 * True when the resource playlist must be expanded by the playlist manager rather than built
	 * directly; saved in instance state.
	 */
	private boolean playlistExpandable;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; saved in instance state.
	 */
	private boolean needRefreshAction;
	/**
	 * onCreate clears it. When it is true, refreshList starts track 0 and then clears it.
	 */
	boolean needsRefresh;
	/**
	 * Added to each list position to form a playlist index; at its default of zero, the two are
	 * equal.
	 */
	private int groupOffset;

	/**
	 * Dialog 2 fills its views only while this is true; it survives recreation through the saved
	 * state.
	 */
	boolean showingTrackInfo;

	/**
	 * Track-info fields: setTrackInfo fills them, clearTrackInfo nulls them, and they are saved
	 * and restored with the instance state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Last text passed to setTrackTitle; it is saved so onCreate can put the title back after
	 * recreation.
	 */
	String statusText;

	/**
	 * Item whose info dialog 3 is fetching; saved as "GettingTrackInfo" so a recreated screen
	 * knows a fetch was under way.
	 */
	AudioItem pendingItem;
	/**
	 * Background fetch for pendingItem. postTrackInfo and clearTrackInfo drop it, and onDestroy
	 * cancels it.
	 */
	TrackInfoTask pendingTask;
	/**
	 * hasNewHtml compares a stream URL against this value. A stream whose URL equals it skips
	 * the fetch and shows empty stream data.
	 */
	volatile String lastBad7Html;
    /**
     * Scroll offset of the track-info dialog; restored after the description is laid out.
     */
    int trackInfoScrollY;

    CacheRefreshTask pendingCacheTask;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Builds the controls, loads or builds the playlist, and restores saved track-info and
		// menu state. Service binding and receiver registration are left to onStart.
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.audio_list);

		ViewStub playbackStub = (ViewStub) findViewById(R.id.music_controls);
		if (playbackStub != null)
		{
			playbackStub.setLayoutResource(R.layout.music_controls);
			// With View.NO_ID the inflated root keeps the id from its own layout.
			playbackStub.setInflatedId(View.NO_ID);
			// The stub is replaced by the music_controls layout; the returned root is where the
			// track title is looked up.
			View inflated = playbackStub.inflate();
			if (inflated == null)
			{
				playbackStub.setVisibility(View.GONE);
			}
			else
			{
				TextView trackTitleView = (TextView) inflated.findViewById(R.id.track_title);
				if (trackTitleView != null)
				{
					try
					{
						// parseColor throws IllegalArgumentException for a string it cannot read,
						// and the catch then keeps the layout's own color.
						trackTitleView.setTextColor(android.graphics.Color.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e)
					{
						// Color wasn't parsed - use the default color from the XML layout
					}
				}
			}
		}

		// Both button fields are null on a new instance, so these lookups run;
		// updatePlayPauseButtons uses the same lazy pattern later.
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}

		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null)
		{
			prevButton.setOnClickListener(this);
		}

		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null)
		{
			nextButton.setOnClickListener(this);
		}

		// The shuffle and repeat boxes are optional in the layout; a click on either cycles its
		// mode in onClick.
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null)
		{
			shuffleBox.setOnClickListener(this);
		}
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null)
		{
			repeatBox.setOnClickListener(this);
		}

		// Get theme
		if (themeId == -1)
		{
			themeId = UiHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			UiHelper.setupActionBar(actionBar, false, helper.getActionBarStyle(this, "list"));
			UiHelper.applyActionBarTheme(this, actionBar, themeId);
       }

		final ListView listView = getListView();
		// Long-pressing a row now calls onCreateContextMenu with the row's position.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			ImageLoader.loadBackground(backgroundImage, getResources(),  R.drawable.audio147541_background_image);
		}

		View backgroundFrost = findViewById(R.id.background_frosting);
		if (backgroundFrost != null)
		{
			final int frostColor = 0x7f333333;
			backgroundFrost.setBackgroundColor(frostColor);
		}


		boolean trackInfoRequested = false;
		// These reads must use the same keys that onSaveInstanceState writes.
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBad7Html = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A fetch in progress or an open info dialog both count as a track-info request, and
			// that sets the cache age below to zero.
			trackInfoRequested = (pendingItem != null) || showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				// On a new instance the share provider is still null, so this only restores the
				// title text and statusText.
				setTrackTitle(statusText);
			}

			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// A list built or restored here must not start playback by itself in refreshList.
		needsRefresh = false;
		// Check to see if this playlist type requires expansion.
		if (!Audio147541_PlaylistManager.isLoading(this))
		{
			// If the manager is not busy, the decision is made afresh from the track types and
			// files arrays.
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio147541_track_types, R.array.Audio147541_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				// See if a non-expired copy of the expanded playlist has been saved.
				long maxAge = (showingTrackInfo || trackInfoRequested) ? 0L : 86400000L; // Let's make the cached playlist expire after 24 hours
				loadPlaylist(maxAge);
			}
			else
			{
				// A non-expandable playlist is built at once from the parallel files, titles,
				// descriptions and types arrays, using the stored shuffle and repeat modes.
				playlist = new PlaylistBuilder(this).setFolder("Audio147541/playlist_612450_450419_147541")
						.setTracks(this,
								R.array.Audio147541_track_files,
								R.array.Audio147541_track_titles,
								R.array.Audio147541_track_descriptions,
								R.array.Audio147541_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName())
						.build();
				// Installs the adapter and restores the saved scroll position.
				refreshList(listView);
			}

		}
		else
		{
			// Get the playlist from the Audio147541_PlaylistManager.
			if (savedInstanceState == null)
			{
				// We get here only if we're not restoring an instance state.
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio147541_track_types, R.array.Audio147541_track_files);
				// On restore this branch is skipped, so playlistExpandable and needRefreshAction
				// keep their saved values.
				needRefreshAction = playlistExpandable;
			}
			// While an expansion is running the spinner is requested; if the menu does not exist
			// yet, showProgressSpinner only records the request.
			if (Audio147541_PlaylistManager.isExpanding(this))
			{
				// We're expanding the playlist
				showProgressSpinner();
			}
		}

		// Use the volume buttons to control the media volume.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
	    StartupHelper.onCreate(this);
		// The rotation is stored at creation.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null)
		{
			displayRotation = display.getRotation();
		}
	}


	/**
	 * Hands the current playlist to the manager through its static setter before starting the SAVE
	 * action, so the service finds it there when it handles the intent. The PLAYLIST_SAVED answer
	 * is one of the broadcasts playlistReceiver listens for.
	 */
	final void savePlaylist()
    {
        // Save the playlist to disk
        Intent intent = new Intent("com.ralreza.lagubatak.Audio147541.PlaylistManager.action.SAVE", null, this, Audio147541_PlaylistManager.class);
        intent.putExtra("com.ralreza.lagubatak.PlaylistManager.extra.FILENAME", "Audio147541_playlist.json");
        Audio147541_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }


	/**
	 * Syncs the seek bar, the two time labels and the play/pause buttons with the service. The
	 * seek bar stays disabled unless the service is playing this screen's playlist.
	 */
	final void updatePlaybackUi()
	{
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			if ((audioService == null) || !isPlayingPlaylist())
			{
				seekBar.setEnabled(false);
			}
			else
			{
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack())
				{
					// The seek range is the track duration in the service's units, so position and
					// max share one scale.
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null)
					{
						setTrackTitle(audioService.getNowPlayingText());
					}

					int position = audioService.getPosition();
					// A position of -1 is shown as zero, and a duration of -1 is shown as "0:00".
					if (position != -1)
					{
						seekBar.setProgress(position);
                        setCurrentTime(TimeFormat.format(position));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1)
					{
                        setTotalTime(TimeFormat.format(duration));
					}
					else
					{
						setTotalTime("0:00");
					}
					if (audioService.isPlaying())
					{
						// The updater's first run comes a second later, and it is only scheduled
						// while the service reports playing.
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				}
				else
				{
					seekBar.setProgress(0);
				}

				// A fresh listener is attached on every sync.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	final void hideProgressSpinner()
	{
		// Removing the action view brings back the plain refresh icon; clearing the flag stops a
		// menu built later from showing the spinner.
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}

		startProgressWhenReady = false;
	}

	/**
	 * Shows the spinner now if the refresh item exists; otherwise records the request for
	 * onCreateOptionsMenu to carry out.
	 */
	private void showProgressSpinner()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		}
		else
		{
			startProgressWhenReady = true;
		}
	}


	/**
	 * The text is picked in this order: the service's now-playing text (unless empty or the
	 * no-track string) followed by the item's URI when the item shows it; otherwise a description
	 * of the local playlist's current item; otherwise the theme title.
	 */
	private Intent createShareIntent()
	{
		String desc = "";
		if ((audioService != null) && audioService.hasCurrentTrack())
		{
			String shoutcastTitle = audioService.getNowPlayingText();
			if ((shoutcastTitle != null) && (shoutcastTitle.length() > 0) && !shoutcastTitle.equals(getString(R.string.no_track)))
			{
				desc = getString(R.string.listening_to, shoutcastTitle);
			}

			AudioItem audioItem = audioService.getCurrentItem();
			if ((audioItem != null) && audioItem.showsUri())
			{
				if (desc.length() > 0)
				{
					desc = desc + " ";
				}
				desc = desc + audioItem.getUri();
			}
		}
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
		{
			desc = describeItem(playlist.getCurrentItem());
		}
		// Fallback so the share text never stays empty; it names the theme instead of a track.
		if (desc.length() == 0)
		{
			desc = getString(R.string.listening_to, UiHelper.getThemeTitle(this, themeId));
		}

		// Create a new Intent to send.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, desc);

		return intent;
	}

	/**
	 * The file name and maximum age go to the manager. Its PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
	 * answer is among the broadcasts playlistReceiver accepts.
	 */
	private void loadPlaylist(long maxAge)
	{
		Intent intent = new Intent("com.ralreza.lagubatak.Audio147541.PlaylistManager.action.LOAD", null, this, Audio147541_PlaylistManager.class);
		intent.putExtra("com.ralreza.lagubatak.PlaylistManager.extra.FILENAME", "Audio147541_playlist.json");
		intent.putExtra("com.ralreza.lagubatak.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}


	private boolean hasCellularPhone()
	{
		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// With no telephony service, the device is treated as having a phone, so the ringtone
		// option is not hidden in that case.
		return ((telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
	}


	@Override
	public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo)
	{
		super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
		// Menu items carry the list position as their id and the action as their group;
		// onContextItemSelected adds groupOffset back. For example, long-pressing row 3 and
		// choosing share arrives as group 4, id 3.
		int itemIndex = info.position + groupOffset;
		if (playlist != null)
		{
			// Out-of-range positions get no menu entries at all.
			if (playlist.isValidIndex(itemIndex))
			{
				AudioItem item = playlist.getItem(itemIndex);
				if (item != null)
				{
					contextMenu.setHeaderTitle(item.getTitle());
					// Track info is offered only when there is an item to describe; the other
					// entries depend only on the feature switches.
					contextMenu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				}
				else
				{
					contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				// Setting a ringtone also needs telephony, per hasCellularPhone.
				if (ringtoneEnabled && hasCellularPhone())
				{
					contextMenu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}
				if (notificationEnabled)
				{
					contextMenu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled)
				{
					contextMenu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled)
				{
					contextMenu.add(4, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}


	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem)
	{
		boolean handled = true;
		int itemIndex = menuItem.getItemId();
		// An id of -1 did not come from a playlist row, so it is left to the base class.
		if (itemIndex != -1)
		{
			itemIndex = groupOffset + itemIndex;
			// The group id selects the action and itemIndex is the playlist index. Each branch
			// checks its own switch or service again, since the state may have changed since the
			// menu opened.
			switch (menuItem.getGroupId())
			{
				case 1: // Ringtone
					if (ringtoneEnabled)
					{
						setRingtone(itemIndex, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2: // Notification
					if (notificationEnabled)
					{
						setRingtone(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3: // Alarm
					if (alarmEnabled)
					{
						setRingtone(itemIndex, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4: // Share
					if (shareEnabled)
					{
						// A missing playlist or item ends in an error toast, and no share screen
						// is started.
						Intent intent = null;
						if (playlist != null)
						{
							AudioItem audioItem = playlist.getItem(itemIndex);
							if (audioItem != null)
							{
								String desc = describeItem(audioItem);
								if (desc.length() == 0)
								{
									desc = getString(R.string.listening_to, UiHelper.getThemeTitle(this, themeId));
								}

								// Create a new Intent to send.
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, desc);

							}
							else
							{
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null)
						{
							startActivity(intent);
						}
					}
					break;

				// Stores the item and opens dialog 3. onPrepareDialog then starts the fetch that
				// ends in postTrackInfo.
				case 6: // Track Info
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(itemIndex);
						if (audioItem != null)
						{
							// The result of this call is not used.
							audioItem.getType().isLiveStream();

							// We're using a ProgressDialog instead of a ProgressBar.
							pendingItem = audioItem;
							// Storing the item first matters: onPrepareDialog(3) reads pendingItem
							// to choose and start the metadata fetch.
							showDialog(3);
						}
					}
					break;

				case 11: // Download and play
					if (playlist != null)
					{
						AudioItem item = playlist.getItem(itemIndex);
						if (item != null)
						{
                            // Only downloadable, non-live items are fetched. The last argument
                            // matches the AUTOPLAY extra sent on the intent path.
                            if (item.isDownloadable())
                            {
                                if (!item.getType().isLiveStream())
                                {
                                    if (cacheService != null)
                                    {
                                        cacheService.download(item.getUri(), false, true);
                                    }
                                    else
                                    {
                                        // Without a bound cache service, the request goes to the
                                        // service by intent with the same URI and autoplay flag.
                                        Intent intent = new Intent("com.ralreza.lagubatak.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.ralreza.lagubatak.extra.FROM_URI", item.getUri());
                                        intent.putExtra("com.ralreza.lagubatak.extra.AUTOPLAY", true);
                                        startService(intent);
                                    }
                                }
                            }
						}
					}
					break;

				case 12: // Download without playing
					if (playlist != null)
					{
						AudioItem item = playlist.getItem(itemIndex);
						if (item != null)
						{
                            // Same as the download-and-play case, except playback is not requested
                            // afterwards.
                            if (item.isDownloadable())
                            {
                                if (!item.getType().isLiveStream())
                                {
                                    if (cacheService != null)
                                    {
                                        cacheService.download(item.getUri(), false, false);
                                    }
                                    else
                                    {
                                        Intent intent = new Intent("com.ralreza.lagubatak.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.ralreza.lagubatak.extra.FROM_URI", item.getUri());
                                        intent.putExtra("com.ralreza.lagubatak.extra.AUTOPLAY", false);
                                        startService(intent);
                                    }
                                }
                            }
						}
					}
					break;

				case 13: // Remove
					// Cancelling needs the bound service; without it nothing happens.
					if ((playlist != null) && (cacheService != null))
					{
						AudioItem audioItem = playlist.getItem(itemIndex);
						if (audioItem != null)
						{
							cacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;

				case 14: // Play
					playTrack(itemIndex);
					break;

				case 15: // Play
					playTrack(itemIndex);
					break;

				case 16: // Pause
					if ((audioService != null) && (playlist != null))
					{
						// If this is the currently playing track, pause it.
						boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex);
						if (isCurrent)
						{
							// The service's playlist is refreshed and auto-resume turned off
							// before the pause intent, so the pause is not undone by a later
							// resume.
							audioService.updatePlaylist();
							audioService.setAutoResume(false);
							startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
						}
						// Otherwise, do nothing.
					}
					break;

				case 17: // Stop
					if ((audioService != null) && (playlist != null))
					{
						// If this is the currently playing track, stop it.
						boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex);
						if (isCurrent)
						{
							audioService.updatePlaylist();
							audioService.setAutoResume(false);
							startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
						}
						// Otherwise, do nothing.
					}
					break;

				case 18: // Stop and set back to beginning
					if ((audioService != null) && (playlist != null))
					{
						boolean inPlaylist = false;
						// If this is the currently playing track, stop it.
						boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex);
						if (isCurrent)
						{
							audioService.updatePlaylist();
							audioService.setAutoResume(false);
							audioService.seekTo(0);
							inPlaylist = true;
							if (cacheService != null)
							{
								cacheService.setSavedPosition(playlist.getTrackKey(itemIndex), 0);
							}
						}
						else if (cacheService != null)
						{
							cacheService.setSavedPosition(playlist.getTrackKey(itemIndex), 0);
							inPlaylist = true;
						}

						// Redraws the rows so the reset position shows.
						if (inPlaylist)
						{
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;

				case 19: // Delete
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(itemIndex);
						if (audioItem != null)
						{
							if (cacheService != null)
							{
								// Deletion goes to the bound service if there is one, otherwise by
								// intent with the same URI.
								cacheService.deleteCachedFile(audioItem.getUri());
							}
							else
							{
								Intent intent = new Intent("com.ralreza.lagubatak.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.ralreza.lagubatak.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					break;

				default:
					handled = super.onContextItemSelected(menuItem);
			}
		}
		else
		{
			handled = super.onContextItemSelected(menuItem);
		}
		return handled;
	}


	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		int itemIndex = groupOffset + position;
		// Guards against a negative index.
		if (itemIndex >= 0)
		{
			playTrack(itemIndex);
		}
		super.onListItemClick(l, v, position, id);
	}


	/**
	 * Makes the tapped index current, then asks the service to play it. Nothing plays while
	 * audioService is null; only the local index changes.
	 */
	void playTrack(int itemIndex)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(itemIndex);
		}
		// The item comes from the list adapter, not from the playlist directly.
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(itemIndex);
		if (audioItem != null)
		{
			if (audioService != null)
			{
				// The service gets this playlist and plays the requested index; auto-resume is
				// turned off first.
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
				audioService.setAutoResume(false);

				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.ralreza.lagubatak.extra.TRACK_INDEX", itemIndex);
				startService(intent);

				// Clearing the view makes updatePlaybackUi put the new now-playing text back in.
				trackTitleView = null;
				if (!serviceBound)
				{
					// Initiate a service connection.
					serviceBindRequested = true;
					// Binding with the play intent still counts as a request, so onStart will not
					// bind a second time.
					bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				}
				else
				{
					// Already bound: the controls are synced at once.
					updatePlaybackUi();
				}
			}
		}
	}


	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			switch (view.getId())
			{
				case R.id.play:
					if (audioService != null)
					{
						audioService.setPlaylist(playlist);
						audioService.updatePlaylist();
						Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
						// Without a playlist, index 0 is requested.
						intent.putExtra("com.ralreza.lagubatak.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
						intent.putExtra("com.ralreza.lagubatak.extra.PLAYER_TYPE", 0);
						startService(intent);
					}
					break;

				case R.id.pause:
					if (audioService != null)
					{
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					break;

				case R.id.stop:
					if (audioService != null)
					{
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					break;

				case R.id.prev:
					Intent skipIntent;
					// If the service is not on this playlist, only the local cursor moves and the
					// rows are redrawn; otherwise the service skips. isPlayingPlaylist being true
					// means audioService is non-null.
					if (!isPlayingPlaylist())
					{
						if (playlist != null)
						{
							playlist.moveToPrevious();

							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						skipIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
						startService(skipIntent);
					}
					break;

				case R.id.next:
					if (!isPlayingPlaylist())
					{
						if (playlist != null)
						{
							playlist.moveToNext(TrackAdvance.MANUAL);

							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						skipIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
						startService(skipIntent);
					}
					break;

				case R.id.indicator_shuffle_box:
					final PlaylistMode shuffleMode = getPlaylistMode();

					String toastMsg;
					// Any mode other than SEQUENTIAL switches back to SEQUENTIAL, so the box
					// toggles between two states.
					PlaylistMode newShuffleMode = PlaylistMode.SEQUENTIAL;
					if (shuffleMode == PlaylistMode.SEQUENTIAL)
					{
						toastMsg = getString(R.string.audio_shuffle_is_on);
						newShuffleMode = PlaylistMode.SHUFFLE;
					}
					else
					{
						toastMsg = getString(R.string.audio_shuffle_is_off);
					}
					setPlaylistMode(newShuffleMode, toastMsg);
					break;
				case R.id.indicator_repeat_box:
					final RepeatMode repeatMode = getRepeatMode();

					String repeatToastMsg;
					// Each click moves one step round the cycle OFF, ONE_TRACK, ALL_TRACKS, OFF,
					// and shows a toast naming the new mode.
					switch (repeatMode)
					{
						case OFF:
							repeatToastMsg = getString(R.string.repeating_current_song);
							setRepeatMode(RepeatMode.ONE_TRACK, repeatToastMsg);
							break;
						case ONE_TRACK:
							repeatToastMsg = getString(R.string.repeating_all_songs);
							setRepeatMode(RepeatMode.ALL_TRACKS, repeatToastMsg);
							break;
						case ALL_TRACKS:
							repeatToastMsg = getString(R.string.repeat_is_off);
							setRepeatMode(RepeatMode.OFF, repeatToastMsg);
							break;

						default:
							break;
					}
					break;

				default:
					break;
			}
		}
	}


	/**
	 * Builds the menu. The share provider gets a history file and the current share intent; the
	 * refresh item is kept only when needRefreshAction is set.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled)
		{
			MenuItem shareActionItem = menu.findItem(R.id.share);
			if (shareActionItem != null)
			{
				// The provider is kept so setTrackTitle can replace its intent whenever the title
				// changes.
				shareActionProvider = (ShareActionProvider) shareActionItem.getActionProvider();
				if (shareActionProvider != null)
				{
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			// A spinner requested before the menu existed is shown now that its item is available.
			if (startProgressWhenReady)
			{
				showProgressSpinner();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Check the current shuffle mode and repeat mode
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null)
		{
			SubMenu submenu = shuffleItem.getSubMenu();
			if (submenu != null)
			{
				MenuItem subItem = submenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (subItem != null)
				{
					subItem.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null)
		{
			SubMenu submenu = repeatItem.getSubMenu();
			if (submenu != null)
			{
				int repeatMenuId;
				RepeatMode repeatMode = getRepeatMode();
				// An unknown mode checks the off entry.
				switch (repeatMode)
				{
					case OFF:
						repeatMenuId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						repeatMenuId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						repeatMenuId = R.id.repeat_mode_all;
						break;
					default:
						repeatMenuId = R.id.repeat_mode_off;
				}

				MenuItem subItem = submenu.findItem(repeatMenuId);
				if (subItem != null)
				{
					subItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Shuffle entries return false, so after the mode changes the item still goes through
		// UiHelper.handleMenuItem and then the base class. Repeat entries do the same when there
		// is no playlist.
		boolean handled = true;
		switch (item.getItemId())
		{
			case R.id.stop:
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;

			case R.id.refresh:
				// The scroll position is saved first so refreshList can restore it once the
				// expanded playlist arrives.
				saveListPosition();
				expandPlaylist();
				break;

			case R.id.share:
				startActivity(createShareIntent());
				break;

			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				handled = false;
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				handled = false;
				break;

			case R.id.repeat_mode_off:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
				}
				else
				{
					handled = false;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				}
				else
				{
					handled = false;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				}
				else
				{
					handled = false;
				}
				break;

			case R.id.goto_current_track:
				// This entry only shows a toast.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;

			default:
				handled = false;
		}
		if (!handled)
		{
			// Check common menu items.
			if (!UiHelper.handleMenuItem(this, item))
			{
				handled = super.onOptionsItemSelected(item);
			}
			else
			{
				handled = true;
			}
		}
		return handled;
	}


	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks that the configuration is being retained; onPause clears the mark.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}


	/**
	 * Builds "title (album, artist, year)", leaving out empty parts, and adds the URI when the
	 * item shows it; the result is wrapped in the listening_to string. For example, title "Song",
	 * album "A", no artist and year "1999" gives "Song (A, 1999)". A titled item with no album,
	 * artist or year gets no parentheses.
	 */
	private String describeItem(AudioItem audioItem)
	{
		String desc = "";
		if (audioItem != null)
		{
			desc = audioItem.getTitle();
			if ((desc != null) && (desc.length() > 0))
			{
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				String year = audioItem.getYear();
				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasYear = (year != null) && (year.length() > 0);
				if (hasAlbum || hasArtist || hasYear)
				{
					desc = desc + " (";
					if (hasAlbum)
					{
						desc = desc + album;
						if (hasArtist)
						{
							desc = desc + ", " + artist;
						}
						if (hasYear)
						{
							desc = desc + ", " + year;
						}
					}
					else if (hasArtist)
					{
						desc = desc + artist;
						if (hasYear)
						{
							desc = desc + ", " + year;
						}
					}
					else if (hasYear)
					{
						desc = desc + year;
					}
					desc = desc + ")";
				}
				if (audioItem.showsUri())
				{
					if (desc.length() > 0)
					{
						desc = desc + " ";
					}
					desc = desc + audioItem.getUri();
				}
			}
			else
			{
				// Without a title, the URI alone is described, or an empty string.
				String streamText = audioItem.getUri();
				if ((streamText != null) && (streamText.length() > 0))
				{
					desc = audioItem.getUri();
				}
				else
				{
					desc = "";
				}
			}
		}
		desc = getString(R.string.listening_to, desc);
		return desc;
	}


	/**
	 * Checks, in order, for mounted external storage, a playlist, a valid index, a non-live item
	 * and telephony (telephony is needed for ringtones only). Each failure shows a toast. On
	 * success SetRingtoneService does the work and reports through the RINGTONE_SET and ERROR
	 * broadcasts.
	 */
	private void setRingtone(int itemIndex, int type)
	{
		// Make sure external storage is available
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			if (playlist != null)
			{
				AudioItem audioItem;
				if (playlist.isValidIndex(itemIndex))
				{
					audioItem = playlist.getItem(itemIndex);
				}
				else
				{
					audioItem = null;
				}
				if (audioItem != null)
				{
					if (audioItem.getType().isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else
					{
						if (hasCellularPhone() || (type != RingtoneManager.TYPE_RINGTONE))
						{
							// Start the setting in a service
							Intent intent = new Intent(this, SetRingtoneService.class);
							// Pass the audio item to change
							intent.putExtra("com.ralreza.lagubatak.SetRingtoneService.AUDIO_ITEM", audioItem);
							// Also pass the name of the playlist folder
							intent.putExtra("com.ralreza.lagubatak.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.ralreza.lagubatak.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
						else
						{
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * Throws for any type other than the three RingtoneManager constants; every caller here passes
	 * one of those.
	 */
	private String getRingtoneTypeName(int type)
	{
		String rtTypeName;
		switch (type)
		{
			case RingtoneManager.TYPE_RINGTONE:
				rtTypeName = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				rtTypeName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				rtTypeName = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return rtTypeName;
	}


	@Override
	protected void onPause()
	{
		ActivityTracker.onPause(this);
		super.onPause();
		// The scroll position and current track are stored on every pause, so refreshList finds
		// them even if the process is killed later.
		saveListPosition();
		retainingConfig = false;
	}


	@SuppressWarnings("deprecation")
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Make sure to call the super method so that the states of our views are saved
		super.onSaveInstanceState(outState);
		// The list state is also read back in onRestoreInstanceState, which leaves it for onResume
		// to apply.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null)
		{
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBad7Html);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog scroll offset is written only while the info dialog is showing; otherwise
        // onCreate reads the default of 0.
        if (showingTrackInfo && (trackInfoView != null))
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY",  trackInfoScrollY);
            }
        }
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}


	final void setCurrentTime(String time)
	{
		// Looked up on first use and kept until the activity goes away.
		if (currentTimeView == null)
		{
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null)
		{
			currentTimeView.setText(time);
		}
	}


	private void setTotalTime(String time)
	{
		if (totalTimeView == null)
		{
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null)
		{
			totalTimeView.setText(time);
		}
	}


	private void showToast(String text)
	{
		// Null or empty text shows nothing.
		if ((text != null) && (text.length() > 0))
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText(text);
				toast.show();
			}
		}
	}


	@Override
	protected void onStart()
	{
		// Binds the services and registers the three receivers; onStop undoes each step.
		super.onStart();
		ActivityTracker.onStart(this);

		UiHelper.updateActionBar(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getPlayerType(this);

		// The audio service is bound only if no bind is done or pending, so playTrack's bind is
		// not repeated.
		if ((!serviceBound) && !serviceBindRequested)
		{

			serviceBindRequested = true;
			Intent intent = new Intent("com.ralreza.lagubatak.audio.action.START", null, this, AudioService.class);
			// The same player-type value that the play button sends.
			intent.putExtra("com.ralreza.lagubatak.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// The cache service stays bound from here until onStop.
		bindService(new Intent("com.ralreza.lagubatak.AudioCache.action.START", null, this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

		// Receive notifications from the audio service
		if (audioServiceReceiver == null)
		{
			// Covers the service's state, now-playing text, position, track and error broadcasts.
			IntentFilter audioServiceFilter = new IntentFilter("com.ralreza.lagubatak.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.ralreza.lagubatak.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.ralreza.lagubatak.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.ralreza.lagubatak.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.ralreza.lagubatak.broadcast.ERROR");

			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio147541AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, audioServiceFilter);
			}
		}

		if (ringtoneReceiver == null)
		{
			// The ringtone service reports success or an error.
			IntentFilter receiverFilter = new IntentFilter("com.ralreza.lagubatak.SetRingtoneService.RINGTONE_SET");
			receiverFilter.addAction("com.ralreza.lagubatak.SetRingtoneService.ERROR");
			receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio147541SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
			{
				registerReceiver(ringtoneReceiver, receiverFilter);
			}
		}

		if (playlistReceiver == null)
		{
			// The manager's answers to load, save and expand requests, plus its errors.
			IntentFilter receiverFilter =
					new IntentFilter("com.ralreza.lagubatak.Audio147541.PlaylistManager.broadcast.PLAYLIST_LOADED");
			receiverFilter.addAction("com.ralreza.lagubatak.Audio147541.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			receiverFilter.addAction("com.ralreza.lagubatak.Audio147541.PlaylistManager.broadcast.PLAYLIST_SAVED");
			receiverFilter.addAction("com.ralreza.lagubatak.Audio147541.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			receiverFilter.addAction("com.ralreza.lagubatak.Audio147541.PlaylistManager.broadcast.ERROR");
			receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio147541PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
			{
				registerReceiver(playlistReceiver, receiverFilter);
			}
		}

		// Syncs the controls with whatever service state is already known.
		updatePlaybackUi();
	}


	@Override
	protected void onResume()
	{
		super.onResume();
		if (listState != null)
        {
            // Applied once, then dropped so a later resume keeps the user's scroll.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
		ActivityTracker.onResume(this);
	}


	@SuppressWarnings("deprecation")
    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// Android calls this after onStart and before onResume, so onResume applies the state.
		listState = savedInstanceState.getParcelable("listState");
	}


	private void saveListPosition()
	{
		ListView listView = getListView();
		// Find the index of the first visible view and save the current position.
		final int listIndex = listView.getFirstVisiblePosition();
		final View currentView = listView.getChildAt(0);
		final int topY = (currentView == null) ? 0 : currentView.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", topY);
				if (playlist != null)
				{
					// The player state is stored by enum name, next to the current index.
					editor.putString("playerState", playlist.getPlayerState().name());
					int currentTrack = playlist.getCurrentIndex();
					editor.putInt("currentTrack", currentTrack);
				}
				// commit writes synchronously, so the values are on disk before onStop.
				editor.commit();
			}
		}
	}


	@Override
	protected void onStop()
	{
		super.onStop();

		// An expandable playlist is saved on every stop unless the manager is already saving.
		if (playlistExpandable && !Audio147541_PlaylistManager.isSaving(this))
		{
			savePlaylist();
		}

		if (cacheRefreshTask != null)
		{
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}

		// Unbinds if a bind was made or requested, then clears both flags so onStart binds afresh.
		if (serviceBound || serviceBindRequested)
		{
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}

		// Balances the bind done in every onStart.
		unbindService(cacheServiceConnection);
		cacheServiceBound = false;

		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null)
		{
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// These views are looked up again after the next start.
		trackTitleView = null;
		seekBar = null;

		// The spinner is hidden and any deferred spinner request dropped.
		hideProgressSpinner();
		ActivityTracker.onStop(this);
	}


	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy()
	{
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		// A fetch still running is cancelled so it does not report to a destroyed screen.
		if (pendingTask != null)
		{
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (backgroundImage != null)
		{
			// The background image's drawables are detached.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}


	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;

		switch (id)
		{
			// Managed dialog ids: 0 is about, 2 is track info, 3 is the fetch progress.
			case 0: // About
				dialog = AboutDialogs.buildAboutDialog(this);
				break;
            case 2: // Track info
			{
                // The view is kept so onPrepareDialog can fill it and onSaveInstanceState can read
                // its scroll.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

	            dialog = new AlertDialog
		                .Builder(this)
		                .setTitle(R.string.track_info_dialog_title)
		                .setView(trackInfoView)
		                .setPositiveButton(android.R.string.ok, new DialogOkListener(this))
                        .setOnCancelListener(new DialogCancelListener(this))
		                .create();
				trackInfoDialog = dialog;
			}
			break;
			case 3:
			{
				// Get the track info
				dialog = new ProgressDialog(this);
				((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
				((ProgressDialog) dialog).setIndeterminate(true);
                dialog.setOnCancelListener(new DialogCancelTaskListener(this));
			}
			break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}


	@Override
	@SuppressWarnings("SetTextI18n")
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		switch (id)
		{
			case 2:
				// Fills the dialog only while showingTrackInfo is set. Each field's heading,
				// divider line and text are shown together when the field has text and hidden
				// together when it does not.
				if (showingTrackInfo && (trackInfoView != null))
				{
					TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (titleView != null)
					{
						if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
						{
							titleView.setText(trackInfoTitle);
						}
						else
						{
							// A missing title gets a placeholder string instead of hiding the row.
							titleView.setText(getString(R.string.track_has_no_title));
						}
					}

					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
					{
						if (artistHeading != null)
						{
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null)
						{
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artistView != null)
						{
							artistView.setText(trackInfoArtist);
							artistView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (artistHeading != null)
						{
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null)
						{
							artistLine.setVisibility(View.GONE);
						}
						if (artistView != null)
						{
							artistView.setVisibility(View.GONE);
						}
					}

					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
					if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
					{
						if (albumHeading != null)
						{
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null)
						{
							albumLine.setVisibility(View.VISIBLE);
						}
						if (albumView != null)
						{
							albumView.setText(trackInfoAlbum);
							albumView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (albumHeading != null)
						{
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null)
						{
							albumLine.setVisibility(View.GONE);
						}
						if (albumView != null)
						{
							albumView.setVisibility(View.GONE);
						}
					}

					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
					if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
					{
						if (yearHeading != null)
						{
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null)
						{
							yearLine.setVisibility(View.VISIBLE);
						}
						if (yearView != null)
						{
							yearView.setText(trackInfoYear);
							yearView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (yearHeading != null)
						{
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null)
						{
							yearLine.setVisibility(View.GONE);
						}
						if (yearView != null)
						{
							yearView.setVisibility(View.GONE);
						}
					}

					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
					{
						if (shoutcastHeading != null)
						{
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null)
						{
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (shoutcastView != null)
						{
							shoutcastView.setText(trackInfoShoutcast);
							shoutcastView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (shoutcastHeading != null)
						{
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastLine != null)
						{
							shoutcastLine.setVisibility(View.GONE);
						}
						if (shoutcastView != null)
						{
							shoutcastView.setVisibility(View.GONE);
						}
					}

					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
					if ((trackInfoDescription  != null) && (trackInfoDescription.length() > 0))
					{
						if (descriptionHeading != null)
						{
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null)
						{
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionView != null)
						{
							descriptionView.setText(trackInfoDescription);
							descriptionView.setVisibility(View.VISIBLE);
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null)
                            {
                                // The scroll offset is restored in a posted runnable, after the
                                // description text is laid out.
                                scrollView.post(new Audio147541ScrollRestoreRunnable(this, scrollView));
                            }
						}
					}
					else
					{
						if (descriptionHeading != null)
						{
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionLine != null)
						{
							descriptionLine.setVisibility(View.GONE);
						}
						if (descriptionView != null)
						{
							descriptionView.setVisibility(View.GONE);
						}
					}
                }
				break;
			// Starts the lookup that ends in postTrackInfo. pendingTask is kept so onDestroy can
			// cancel it.
			case 3:
				AudioItem audioItem = pendingItem;
				if (audioItem != null)
				{
					// Picks the fetch by item kind: stream metadata for live streams, the asset
					// file for assets, and a remote lookup otherwise. Each route ends in the
					// listener or in a posted runnable.
					if (audioItem.getType().isLiveStream())
					{
						// It's a stream
						if (!hasNewHtml(audioItem.getUri()))
						{
							StreamData serviceStreamData = StreamData.empty();
							postTrackInfo(audioItem, serviceStreamData);
						}
						else
						{
							pendingItem = audioItem;
							TrackStreamListener trackStreamListener = new TrackStreamListener(this, audioItem);
							StreamMetadataTask streamTask = new StreamMetadataTask(trackStreamListener);
							pendingTask = streamTask;
							// The task is stored in pendingTask so onDestroy can cancel it.
							streamTask.execute(new String[]{audioItem.getUri()});
						}
					}
					else
					{
						TrackInfoListener trackInfoListener;
						// Just get the track information (not the cover art or album art)
						pendingItem = audioItem;
						trackInfoListener = new TrackInfoListener(this, audioItem);

						// It's a local file
						if (audioItem.isAsset())
						{
							// It's in assets
							MetadataLoadTask metadataLoadTask = new MetadataLoadTask(trackInfoListener);
							pendingTask = metadataLoadTask;
							try
							{
								String path = audioItem.getUri();
								// Asset URIs are relative to the playlist folder. For example,
								// folder "F" and URI "a.mp3" open "F/a.mp3"; an empty folder
								// leaves the URI as it is.
								String audioFolder = (playlist != null) ? playlist.getFolder() : Playlist.folderOf("Audio147541/playlist_612450_450419_147541");
								if ((audioFolder != null) && !"".equals(audioFolder))
								{
									path = audioFolder + "/" + path;
								}
								metadataLoadTask.execute(getAssets().openFd(path));
							}
							catch (IOException e)
							{
								// If the asset cannot be opened, the fetch is dropped and the
								// item's own info is posted instead.
								e.printStackTrace();
								pendingTask = null;
								pendingItem = null;
					            if (handler != null)
					            {
						            handler.post(new Audio147541ShowItemInfoRunnable(this, audioItem));
					            }
							}
						}
						else
						{
							// It's coming from an HTTP server location.
							RemoteMetadataTask httpInfoTask = new RemoteMetadataTask(trackInfoListener);
							// Remote items are looked up by their URI.
							pendingTask = httpInfoTask;
							httpInfoTask.execute(new String[]{audioItem.getUri()});
						}
					}
				}
				else
				{
					// We don't have a current item - bypass the dialog
					if (handler != null)
					{
						// With no pending item, the error runnable is posted instead of leaving
						// the spinner up.
						handler.post(new TrackInfoErrorRunnable(this));
					}
				}
				break;
		}
	}


	final void postTrackInfo(AudioItem audioItem, StreamData streamData)
	{
		// The fetch counts as done before the result is posted, so onSaveInstanceState no longer
		// stores "GettingTrackInfo" and onDestroy has nothing to cancel.
		pendingTask = null;
		pendingItem = null;
		if (handler != null)
		{
			handler.post(new Audio147541ShowTrackInfoRunnable(this, audioItem, streamData));
		}
	}


	// Fills the track info fields from the item and, if present, its stream metadata
	void setTrackInfo(AudioItem audioItem, StreamData streamData)
	{
		// StreamData.empty() is compared by reference. Only real stream data adds the song title
		// under the item title and builds the five-line block of status, listeners, peak, maximum
		// and bitrate.
		if ((streamData != null) && (streamData != StreamData.empty()))
		{
			String lineSeparator = System.getProperty("line.separator");
			if (streamData.getSongTitle().length() > 0)
			{
				trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + streamData.getSongTitle();
			}
			else
			{
				trackInfoTitle = audioItem.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(streamData.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(streamData.getCurrentListeners()), Integer.valueOf(streamData.getUniqueListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(streamData.getPeakListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(streamData.getMaxListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(streamData.getBitrate()))).toString();
		}
		else
		{
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always emptied here, so their rows are hidden in dialog 2;
		// the description comes from the item.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}


	/**
	 * Ends a track-info fetch: drops the pending task and item and empties the fields the
	 * track-info dialog shows.
	 */
	static void clearTrackInfo(Audio147541 activity)
	{
		activity.pendingTask = null;
		activity.pendingItem = null;
		activity.trackInfoTitle = null;
		activity.trackInfoAlbum = null;
		activity.trackInfoArtist = null;
		activity.trackInfoYear = null;
		activity.trackInfoShoutcast = null;
		activity.trackInfoDescription = null;
	}


	// Shows the track-info fields in the track-info dialog's views, when that dialog is built
	static void updateTrackInfoViews(Audio147541 activity)
	{
		if (activity.trackInfoDialog != null)
		{
			// Reuses the dialog 2 branch of onPrepareDialog, so the fill logic lives in one place.
			activity.onPrepareDialog(2, activity.trackInfoDialog);
		}
	}


	// Makes the next showDialog(2) build the track-info dialog afresh, scrolled to the top
	static void prepareTrackInfoDialog(Audio147541 activity)
	{
		// removeDialog discards the managed instance so onCreateDialog runs again; clearing the
		// field stops updateTrackInfoViews from filling the discarded dialog.
		activity.removeDialog(2);
		activity.trackInfoDialog = null;
		activity.trackInfoScrollY = 0;
	}


	/**
	 * Asks the bound cache service for a copy of the track with this id (its uri): a downloadable
	 * track of this playlist that the cache does not hold yet is downloaded, without playing.
	 */
	void requestTrackCache(String id)
	{
		// isInPlaylist ensures the playlist is non-null and the index found before getItem is
		// called.
		AudioItem audioItem = isInPlaylist(this, id) ? playlist.getItem(playlist.indexOfUri(id)) : null;
		if ((cacheService != null) && (audioItem != null) && audioItem.isDownloadable() && !cacheService.contains(id))
		{
			cacheService.download(id, false, false);
		}
	}


	// True when a track with this id (its uri) is in the activity's playlist
	static boolean isInPlaylist(Audio147541 activity, String id)
	{
		return (activity.playlist != null) && (activity.playlist.indexOfUri(id) != -1);
	}


	// The current track saveListPosition stored, -1 when none was stored
	int getPlaylistCursorPosition()
	{
		// Reads the activity's own preferences, where saveListPosition writes, not the named mode
		// file.
		return getPreferences(MODE_PRIVATE).getInt("currentTrack", -1);
	}


	/**
	 * Brings the seek controls back to rest: the seek bar is enabled only while this playlist
	 * plays, and the paused-time blink stops with the time label shown. A paused player starts the
	 * blink again (resumeProgressUpdates, the receivers).
	 */
	void refreshSeekState()
	{
		if (seekBar != null)
		{
			seekBar.setEnabled(isPlayingPlaylist());
		}
		// The blink is stopped and the time label left visible, so a blink does not end with the
		// label hidden.
		progressTimer.stop();
		if (currentTimeView != null)
		{
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}


	// While the service holds this playlist paused, the seek bar shows its position and the time blinks
	void resumeProgressUpdates()
	{
		if (isPlayingPlaylist())
		{
			if (seekBar != null)
			{
				// Unlike updatePlaybackUi, the updater runs at once, with no one-second delay.
				seekBar.post(progressUpdater);
			}
			progressTimer.start();
		}
	}


	// Redraws the rows, so the current-track mark follows the playlist
	void refreshPlaylistView()
	{
		BaseAdapter adapter = (BaseAdapter) getListAdapter();
		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
	}


	// Once the service is bound, the controls show the stored shuffle and repeat modes and the play/pause state
	void onPlaybackServiceReady()
	{
		// Modes come from the stored preferences, not from the service.
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
		// audioService is used here without a null check.
		updatePlayPauseButtons(audioService.isPlaying());
	}


	/**
	 * The cache service is gone: the refresh that uses it is cancelled and the service dropped, so
	 * the cache actions go to it by intent until it is bound again.
	 */
	void clearCacheState()
	{
		if (cacheRefreshTask != null)
		{
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		// From now on, cache actions go by intent.
		cacheService = null;
	}


	/**
	 * Once the screen has both its playlist and the bound cache service, brings the cache's pin
	 * flags and play states in line with them; a refresh still running is cancelled first.
	 */
	void startCacheRefresh()
	{
		if ((playlist != null) && (cacheService != null) && cacheServiceBound)
		{
			if (cacheRefreshTask != null)
			{
				cacheRefreshTask.cancel(true);
			}
			// The task gets its activity before execute, so its work can reach this screen.
			cacheRefreshTask = new CacheRefreshTask();
			cacheRefreshTask.activity = this;
			cacheRefreshTask.execute();
		}
	}


	boolean isCached(String uri)
	{
		// A track counts as cached when the file at the cache service's path exists; it is false
		// while unbound or for an empty URI.
		return (cacheService != null) && (uri != null) && (uri.length() > 0) && new File(cacheService.getFilePath(uri)).exists();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the base class handles results.
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onBackPressed()
	{
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}


	final boolean isPlayingPlaylist()
	{
		// True only when both exist and the service holds the same playlist as this screen.
		return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
	}


	boolean hasNewHtml(String url)
	{
		// A null URL returns false, so a null stream URL is treated like lastBad7Html and gets
		// empty stream data.
		return ((url != null) && !url.equals(lastBad7Html));
	}


	void updatePlayPauseButtons(boolean isPlaying)
	{
		boolean showPlay;
		// Exactly one of play and pause is shown. Pause appears only while playing this playlist;
		// the service playing another playlist still shows play.
		if (isPlaying && isPlayingPlaylist())
		{
			showPlay = false; // We show the play button if the playlist isn't playing, regardless of isPlaying
		}
		else
		{
			showPlay = true;
		}
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (showPlay)
			{
				playButton.setVisibility(View.VISIBLE);
			}
			else
			{
				playButton.setVisibility(View.GONE);
			}
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (showPlay)
			{
				pauseButton.setVisibility(View.GONE);
			}
			else
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
		}
	}


	private void setPlaylistMode(PlaylistMode mode, String message)
	{
		// The local playlist is switched and, for SHUFFLE, reshuffled.
		if (playlist != null)
		{
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE)
			{
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist;
		if (audioService != null)
		{
			servicePlaylist = audioService.getPlaylist();
		}
		else
		{
			servicePlaylist = null;
		}
		if (servicePlaylist != null)
		{
			servicePlaylist.setPlaylistMode(mode);
			// The service's copy is reshuffled only when there is no local playlist or its order
			// differs from the local one, so a service list already in the local order keeps that
			// order.
			if ((mode == PlaylistMode.SHUFFLE) && ((playlist == null) || !servicePlaylist.hasSameOrder(playlist)))
			{
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(mode);
		refreshPlaylistView();

		// Stored by enum name; getPlaylistMode reads it back on later starts.
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null)
			{
				prefsEditor.putString("PLAYLIST_MODE", mode.name());
				prefsEditor.commit();
			}
		}

		if ((message != null) && (message.length() > 0))
		{
			showToast(message);
		}
	}


	private void setRepeatMode(RepeatMode mode, String message)
	{
		// The service and the local playlist both get the mode, so a playlist handed over later
		// already carries it.
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null)
			{
				prefsEditor.putString("REPEAT_MODE", mode.name());
				prefsEditor.commit();
			}
		}

		if ((message != null) && (message.length() > 0))
		{
			showToast(message);
		}
	}


	final RepeatMode getRepeatMode()
	{
		RepeatMode repeatMode = null;

		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null)
		{
			String repeatName = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
			// valueOf throws on an unknown name and never returns null, so the fallbacks below run
			// only when no preferences object was returned.
			repeatMode = RepeatMode.valueOf(repeatName);
		}
		if (repeatMode == null)
		{
			if (playlist != null)
			{
				repeatMode = playlist.getRepeatMode();
			}
			else if (audioService != null)
			{
				repeatMode = audioService.getRepeatMode();
			}
			else
			{
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}


	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode playlistMode = null;

		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null)
		{
			String playlistModeName = prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
			// As in getRepeatMode, the fallbacks below are only reached when no preferences object
			// was returned.
			playlistMode = PlaylistMode.valueOf(playlistModeName);
		}
		if (playlistMode == null)
		{
			if (playlist != null)
			{
				playlistMode = playlist.getPlaylistMode();
			}
			else if (audioService != null)
			{
				playlistMode = audioService.getPlaylistMode();
			}
			else
			{
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}


	final void expandPlaylist()
	{
		Intent intent = new Intent("com.ralreza.lagubatak.Audio147541.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio147541_PlaylistManager.class);
			// The playlist handed to the manager has the folder and the stored modes but no
			// tracks; the resource array ids go as extras.
			Playlist unexpandedPlaylist = new PlaylistBuilder(this).setFolder("Audio147541/" + "playlist_612450_450419_147541")
					.setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
			if (unexpandedPlaylist != null)
			{
				Audio147541_PlaylistManager.setPlaylist(unexpandedPlaylist);
				intent.putExtra("com.ralreza.lagubatak.PlaylistManager.extra.FILES_RES_ID", R.array.Audio147541_track_files);
				intent.putExtra("com.ralreza.lagubatak.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio147541_track_titles);
				intent.putExtra("com.ralreza.lagubatak.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio147541_track_descriptions);
				intent.putExtra("com.ralreza.lagubatak.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio147541_track_types);
				intent.putExtra("com.ralreza.lagubatak.PlaylistManager.extra.FILENAME", "Audio147541_playlist.json");
				// The manager is asked to save after expanding, so a later start can load the
				// result instead of expanding again.
				intent.putExtra("com.ralreza.lagubatak.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
				startService(intent);
				// We're expanding the playlist
				showProgressSpinner();
			}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// If expansion cannot start, the current list is shown again.
			refreshList(getListView());
		}
	}


	void refreshList(ListView listView)
	{
		if (listView != null)
		{
			if (getListAdapter() == null)
			{
				// The adapter is created once; later calls only give it the new playlist.
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio147541));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}

			// Scroll to the correct position in the list
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				final int listIndex = prefs.getInt("listIndex", 0);
				final int topY = prefs.getInt("listTop", 0);
				// Restores the position saved by saveListPosition; it defaults to the top.
				getListView().setSelectionFromTop(listIndex, topY);
			}

			// A pending refresh starts track 0 when the service is idle, or active on a different
			// playlist.
			if (needsRefresh && (playlist != null) && (audioService != null))
			{
				boolean sameInstance = playlist.isSamePlaylist(audioService.getPlaylist());

				if (audioService.isIdle() || (audioService.isActive() && !sameInstance))
				{
					playTrack(0);
				}

				needsRefresh = false;
			}
		}
	}


	// Hands the given playlist to the audio service, keeping the service's current track selected
	void alignPlaylist(Playlist newPlaylist)
	{
		if ((audioService != null) && (newPlaylist != null))
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				// prepareCompare is called before contentEquals.
				Playlist.prepareCompare();
				// The comparison is against the field playlist, not newPlaylist. If they differ
				// and the service is not on the same playlist as newPlaylist, nothing is handed
				// over.
				if (!servicePlaylist.contentEquals(playlist))
				{
					if (!servicePlaylist.isSamePlaylist(newPlaylist))
					{
						return;
					}
					// The service's index is kept unless it is -1 or points at a different track
					// than the one playing; in that case the playing item is looked up in
					// newPlaylist, first as an item, then by URI. For example, playing item at
					// index 4 that now sits at 2 becomes current index 2.
					int trackIndex = servicePlaylist.getCurrentIndex();
					if ((trackIndex == -1) || !AudioItem.isSameTrack(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem()))
					{
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null)
						{
							// Find the new index of the track
							trackIndex = newPlaylist.indexOf(audioItem);
							if (trackIndex == -1)
							{
								// Match on the URI instead
								trackIndex = newPlaylist.indexOfUri(audioItem.getUri());
							}
						}
						else
						{
							trackIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(trackIndex))
					{
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// The service's player state is copied so the new list shows the same state.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}


	@Override
	protected void onUserLeaveHint()
	{
	}


	void updateShuffleIndicator(PlaylistMode mode)
	{
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null)
		{
			// Any mode other than SHUFFLE shows the off icon.
			switch (mode)
			{
				case SEQUENTIAL:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}


	void updateRepeatIndicator(RepeatMode mode)
	{
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null)
		{
			// Unknown modes show the off icon.
			switch (mode)
			{
				case OFF:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}


	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Runs before onStart. The manager's status decides the next step: an expanded playlist is
		// requested again, and a saved one is loaded with the 24-hour age limit.
		if (playlistExpandable)
		{
			// See if we got an expanded playlist
			ActivityTracker.onRestart();
			PlaylistStatus status = Audio147541_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				// Load the saved expanded playlist
				loadPlaylist(86400000L);
			}
		}
	}


	final void setTrackTitle(String text)
	{
		// Kept so the title can be saved in the instance state and restored after recreation.
		statusText = text;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(text);
		}
		if (shareActionProvider != null)
		{
			// The share button's intent is refreshed so sharing picks up the new title.
			shareActionProvider.setShareIntent(createShareIntent());
		}
	}

}
