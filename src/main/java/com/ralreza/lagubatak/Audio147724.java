/*
 * Shows one playlist of tracks in a list and drives a bound playback service from it, with play,
 * pause, previous, next, shuffle, repeat and a seek bar. The local playlist either comes straight
 * from resource arrays or, when expandable, is loaded, expanded and saved by a playlist manager
 * service whose results return as broadcasts. The activity keeps the service's playlist in step
 * through setPlaylist and updatePlaylist, and stores shuffle and repeat modes in shared
 * preferences. A long press opens a context menu for ringtones, sharing and track info; track info
 * goes through a progress dialog that starts a fetch, then a track info dialog. onStart binds the
 * services and registers the receivers, and onStop saves the playlist, unbinds and unregisters, so
 * each start is paired with one stop.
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
import android.content.res.AssetFileDescriptor;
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
 * One click listener serves every control button; onClick tells them apart by view id.
 */
public class Audio147724 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Static, so it is shared by all instances; here it only supplies the action bar style in
	 * onCreate.
	 */
	private static ThemeHelper sAppHelper = new ThemeHelper();
	private static boolean sFirstRun = true;
	/**
	 * Stays -1 until onCreate reads the rotation of the default display.
	 */
	private int displayRotation = -1;
	/**
	 * -1 means the style is not read yet; onCreate fills it from UiHelper.getThemeId only once.
	 */
	int themeId = -1;
	/**
	 * The activity's own copy of the playlist. It is null until onCreate builds it from the
	 * resource arrays, so most methods check it before use.
	 */
	Playlist playlist;
	/**
	 * Read again from PodcastPreferences on each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	private TrackInfoTask metadataTask;
	/**
	 * Null until the playback service connects, and again after onDestroy; callers check it
	 * directly or through isPlayingPlaylist.
	 */
	AudioService audioService;
	/**
	 * When this is null, the cache actions in the context menu fall back to starting
	 * AudioCacheService with an intent.
	 */
	AudioCacheService audioCacheService;
	/**
	 * Cleared in onStop when the cache connection is unbound.
	 */
	boolean cacheServiceBound;
	
	/**
	 * Together with serviceBinding, this keeps the playback service from being bound twice.
	 * onStart binds only when both are false, and onStop unbinds when either is true and then
	 * clears both.
	 */
	boolean serviceConnected = false;
	private boolean serviceBinding = false;
	/**
	 * Picks between loading a saved playlist and building a fixed one. It is restored from saved
	 * state and checked again in onRestart and onStop.
	 */
	private boolean mPlaylistExpandable;
	/**
	 * When true, the next updateListAdapter with a bound service may start track 0, then clears
	 * it. onCreate resets it to false.
	 */
	boolean mNeedsPlaylistSync;
	/**
	 * The item whose track info is being fetched. onSaveInstanceState stores it as
	 * "GettingTrackInfo", so a recreated activity knows a fetch was cut short.
	 */
	AudioItem pendingItem;
	/**
	 * The fetch task that is running, if any; onDestroy cancels it.
	 */
	TrackInfoTask pendingTask;
	/**
	 * A live stream whose URI equals this value skips the metadata fetch in onPrepareDialog(3). It
	 * is saved under the key "LastBad7Html".
	 */
	volatile String lastBadHtml;
	/**
	 * onPrepareDialog(2) fills the track info views only while this is set, and
	 * onSaveInstanceState saves the dialog's scroll offset only while this is set.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	private Dialog trackInfoDialog;
	/**
	 * The last text passed to setTrackTitle; it is saved in the instance state and applied again
	 * in onCreate.
	 */
	String statusText;
	private boolean pausedState;
	/**
	 * These view references are looked up lazily. trackTitleView is set back to null in
	 * playTrackAt and onStop, so refreshSeekBar fetches the title from the service again.
	 */
	private TextView trackTitleView;
	private TextView timeTotalView;
	TextView timeCurrentView;
	/**
	 * Whether the next blink shows the elapsed time (Audio147724BlinkRunnable flips it).
	 */
	boolean nextBlinkShowsTime;
	/**
	 * All five flags start true. The first four gate the matching context menu entries and their
	 * handlers; shareMenuEnabled gates the share action in the options menu.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	private ServiceConnection audioCacheConnection;
	boolean trackInfoPending = false;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	boolean pausedForPhoneCall;
	/**
	 * Holds the list view state read in onRestoreInstanceState until onResume applies it and
	 * clears it.
	 */
	private Parcelable listState;
	/**
	 * Null before the options menu exists, and when no refresh action is wanted;
	 * showRefreshProgress then only records refreshInProgress.
	 */
	private MenuItem refreshMenuItem;
	/** The share button's provider, given a fresh intent whenever the track title changes. */
	private ShareActionProvider shareProvider;
	/**
	 * True means the spinner must appear on the refresh item once onCreateOptionsMenu creates it.
	 * The flag survives recreation as "StartProgressWhenActionReady".
	 */
	private boolean refreshInProgress;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item or removes it.
	 */
	private boolean needRefreshAction;
	/**
	 * Created during construction, which runs on the main thread, so runnables posted from fetch
	 * callbacks run on the UI thread.
	 */
	private final Handler mainHandler = new Handler();
	/**
	 * The scroll offset of the track info dialog. It is saved across recreation, restored by a
	 * posted runnable, and reset to 0 by prepareTrackInfoDialog.
	 */
	int trackInfoScrollY;
	/**
	 * These six strings are the text of the track info dialog. setTrackInfo fills them,
	 * clearTrackInfo nulls them, and the instance state carries them across recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Each receiver is registered in onStart only while its field is null, and unregistered and
	 * nulled in onStop.
	 */
	private Audio147724AudioServiceReceiver audioServiceReceiver;
	private Audio147724SetRingtoneReceiver setRingtoneReceiver;
	private Audio147724PlaylistManagerReceiver playlistManagerReceiver;
	private ServiceConnection audioServiceConnection;
	
	/**
	 * The connections are created once per instance, so the same object is passed to bindService
	 * and later to unbindService, which needs the exact object that was bound.
	 */
	public Audio147724() {
		audioServiceConnection = new PlaybackServiceConnection(this);
		audioCacheConnection = new Audio147724CacheServiceConnection(this);
		pausedForPhoneCall = false;
	}
	
	/**
	 * Builds the text "title (artist, album, year)", skipping empty parts, and adds the URI when
	 * the item shows it. For example, title "Song", artist "A", no album and year "1999" give
	 * "Song (A, 1999)". With no title the URI alone is used, and a null item gives an empty
	 * string. The result is always wrapped in the listening_to format.
	 */
	private String buildTrackLabel(final AudioItem audioItem) {
		String s = "";
		Boolean title;
		Boolean album;
		Boolean year;
		String artistName;
		String albumName;
		String yearNum;
		
		// Format the track as: title (artist, album, year) followed by the URI if the item shows it
		if (audioItem != null) {
			s = audioItem.getTitle();
			if ((s != null) && (s.length() > 0)) {
				title = false;
				album = false;
				year = false;
				// The flag named title records whether an artist is present; album and year each
				// record their own field.
				artistName = audioItem.getArtist();
				albumName = audioItem.getAlbum();
				yearNum = audioItem.getYear();
				if ((artistName != null) && (artistName.length() > 0)) {
					title = true;
				}
				if ((albumName != null) && (albumName.length() > 0)) {
					album = true;
				}
				if ((yearNum != null) && (yearNum.length() > 0)) {
					year = true;
				}
				// The parenthesis appears only when at least one part is non-empty. Parts keep the
				// order artist, album, year and are joined by ", ".
				if (title || album || year) {
					s += " (";
					if (title) {
						s += artistName;
						if (album) {
							s += ", " + albumName;
							if (year) {
								s += ", " + yearNum;
							}
						} else if (year) {
							s += ", " + yearNum;
						}
					} else if (album) {
						s += albumName;
						if (year) {
							s += ", " + yearNum;
						}
					} else if (year) {
						s += yearNum;
					}
					s += ")";
				}
				if (audioItem.showsUri()) {
					if (s.length() > 0) {
						s += " ";
					}
					s += audioItem.getUri();
				}
			} else {
				// Without a title only the URI is shown, and an empty string stands in when the
				// URI is also missing.
				s = audioItem.getUri();
				if ((s == null) || (s.length() == 0)) {
					s = "";
				} else {
					s = audioItem.getUri();
				}
			}
		}
		return getString(R.string.listening_to, s);
	}

	/**
	 * The checks run in order: external storage mounted, playlist present, valid index, not a live
	 * stream, then the phone check for the ringtone type. Each failure shows a long toast. Only
	 * when all pass does it start SetRingtoneService with the item, the playlist folder and the
	 * type. The outcome returns later as RINGTONE_SET or ERROR to setRingtoneReceiver.
	 */
	private void setRingtone(final int index, final int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem selectedItem = null;
				if (playlist.isValidIndex(index)) {
					selectedItem = playlist.getItem(index);
				}
				if (selectedItem != null) {
					if (selectedItem.getType().isLiveStream()) {
						// A live stream can't be used as a ringtone
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (!isPhoneIdle() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
						setRingtoneIntent.putExtra("com.ralreza.lagubatak.SetRingtoneService.AUDIO_ITEM", selectedItem);
						setRingtoneIntent.putExtra("com.ralreza.lagubatak.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						setRingtoneIntent.putExtra("com.ralreza.lagubatak.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(setRingtoneIntent);
					}
				} else {
					// No selected audio item
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				// There is no playlist
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			// There is no external storage medium
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Gives the display name for one of the three RingtoneManager types. Any other value throws
	 * IllegalArgumentException, so callers must pass one of those three.
	 */
	private String getRingtoneTypeName(final int ringtoneType) {
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
	}
	
	/**
	 * Starts the manager's LOAD action on the shared JSON file with a maximum age in milliseconds.
	 * The result comes back to playlistManagerReceiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED,
	 * not as a return value.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent loadPlaylistIntent = new Intent("com.ralreza.lagubatak.Audio147724.PlaylistManager.action.LOAD", null, this, Audio147724_PlaylistManager.class);
		loadPlaylistIntent.putExtra("com.ralreza.lagubatak.PlaylistManager.extra.FILENAME", "Audio147724_playlist.json");
		loadPlaylistIntent.putExtra("com.ralreza.lagubatak.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(loadPlaylistIntent);
	}
	
	/**
	 * The first call creates the adapter; later calls hand the current playlist to the existing
	 * one. A null list makes it do nothing.
	 */
	void updateListAdapter(final ListView list) {
		SharedPreferences prefs;
		PlaylistAdapter adapter;
		if (list != null) {
			if (getListAdapter() == null) {
				adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio147724);
				setListAdapter(adapter);
			} else {
				adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restore saved list scroll position
			prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				// These keys are written by savePosition; when they are missing, 0 and 0 put the
				// first row at the top.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// Starts track 0 only when the service is idle, or stopped on a different playlist. A
			// service that is playing or paused, or stopped on this playlist, is left alone. The
			// flag is cleared only on this path, so while audioService is null it stays set for a
			// later call.
			if (mNeedsPlaylistSync && (playlist != null) && (audioService != null)) {
				boolean servicePlaylistIsActive = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isStopped() && !servicePlaylistIsActive)) {
					// Play the first track
					playTrackAt(0);
				}
				mNeedsPlaylistSync = false;
			}
		}
	}
	
	/**
	 * StreamData.empty() is compared by identity and treated like null, giving the item title
	 * alone and no Shoutcast text. For example, title "Radio" with song "X" gives "Radio", two
	 * line separators, then "X". Artist, album and year are always cleared, so those sections stay
	 * hidden in the dialog.
	 */
	void setTrackInfo(final AudioItem audioItem, final StreamData result) {
		String line = System.getProperty("line.separator");
		if ((result != null) && (result != StreamData.empty())) {
			// Set the title line
			if (result.getSongTitle().length() > 0) {
				trackInfoTitle = audioItem.getTitle() + line + line + result.getSongTitle();
			} else {
				trackInfoTitle = audioItem.getTitle();
			}
			// A non-zero status counts as online; the rest are one line each: listeners (current
			// and unique), peak, maximum and bitrate.
			trackInfoShoutcast = getString(result.getStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + line
					+ getString(R.string.metadata_current_listeners, result.getCurrentListeners(), result.getUniqueListeners()) + line
					+ getString(R.string.metadata_peak_listeners, result.getPeakListeners()) + line
					+ getString(R.string.metadata_max_listeners, result.getMaxListeners()) + line
					+ getString(R.string.metadata_bitrate, result.getBitrate());
		} else {
			// Set the title line
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}
	
	void postTrackInfo(final AudioItem audioItem, final StreamData result) {
		// The pending fields are cleared before posting, so a save of the instance state in
		// between no longer reports a fetch in progress.
		pendingTask = null;
		pendingItem = null;
		if (mainHandler != null) {
			mainHandler.post(new Audio147724ShowTrackInfoRunnable(this, audioItem, result));
		}
	}
	
	/**
	 * Ends a track info fetch: forgets the pending item and task and empties the track info fields.
	 */
	void clearTrackInfo() {
		pendingTask = null;
		pendingItem = null;
		trackInfoTitle = null;
		trackInfoArtist = null;
		trackInfoAlbum = null;
		trackInfoYear = null;
		trackInfoShoutcast = null;
		trackInfoDescription = null;
	}
	
	/**
	 * Fills the views of an existing track info dialog from the track info fields.
	 */
	void updateTrackInfoViews() {
		// onPrepareDialog fills the views only while showingTrackInfo is set, so a caller must set
		// it first.
		if (trackInfoDialog != null) {
			onPrepareDialog(2, trackInfoDialog);
		}
	}
	
	/**
	 * Drops the track info dialog so the next showDialog(2) builds it afresh, scrolled to the top.
	 */
	void prepareTrackInfoDialog() {
		// With trackInfoDialog null, updateTrackInfoViews does nothing until onCreateDialog(2)
		// builds the dialog again.
		removeDialog(2);
		trackInfoDialog = null;
		trackInfoScrollY = 0;
	}
	
	/**
	 * Asks the bound cache service for a copy of the track it does not hold yet, under the same
	 * conditions as the context menu's download items, without playing it.
	 */
	void requestTrackCache(final AudioItem item) {
		// Unlike context menu group 12, this does nothing while the cache service is unbound, and
		// the contains check keeps a cached URI from being downloaded again.
		if ((audioCacheService != null) && item.isDownloadable() && !item.getType().isLiveStream() && !audioCacheService.contains(item.getUri())) {
			audioCacheService.download(item.getUri(), false, false);
		}
	}
	
	/**
	 * Any mode other than SHUFFLE shows the "off" icon. A missing indicator view makes this a
	 * no-op.
	 */
	void updateShuffleIndicator(final PlaylistMode mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (mode) {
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
	
	/**
	 * The local playlist is updated first, so the service's playlist can be compared with its new
	 * order. The mode is then stored under PLAYLIST_MODE, where getPlaylistMode reads it before
	 * any playlist. A null or empty toastText, as from the options menu, changes the mode without
	 * a toast.
	 */
	private void setPlaylistMode(final PlaylistMode mode, final String toastText) {
		Playlist servicePlaylist = null;
		// Update the local and service playlists
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				// Only reorder the service playlist if its order differs from the local one
				if ((playlist == null) || !servicePlaylist.hasSameOrder(playlist)) {
					servicePlaylist.shuffle();
				}
			}
		}
		
		// Update the indicator
		updateShuffleIndicator(mode);
		// Shuffling may reorder the tracks, so the rows are redrawn.
		refreshPlaylistView();
		// Persist the state
		SharedPreferences prefs = getSharedPreferences("com.ralreza.lagubatak.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("PLAYLIST_MODE", mode.name());
				prefsEditor.commit();
			}
		}
		if ((toastText != null) && (toastText.length() > 0)) {
			showToast(toastText);
		}
	}
	
	/**
	 * Any mode outside the three listed shows the "off" icon.
	 */
	void updateRepeatIndicator(final RepeatMode mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (mode) {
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
	
	/**
	 * The service is updated before the local playlist; the mode is then stored under REPEAT_MODE,
	 * which getRepeatMode prefers. A null toastText skips the toast.
	 */
	private void setRepeatMode(final RepeatMode mode, final String toastText) {
		// Update the service and local playlists
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		// Update the indicator
		updateRepeatIndicator(mode);
		// Persist the state
		SharedPreferences prefs = getSharedPreferences("com.ralreza.lagubatak.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE", mode.name());
				prefsEditor.commit();
			}
		}
		if ((toastText != null) && (toastText.length() > 0)) {
			showToast(toastText);
		}
	}
	
	void updatePlayPauseButtons(final boolean isPlaying) {
		// Pause shows only while playing on this playlist; in every other case play shows. Exactly
		// one of the two is visible when both views exist.
		Boolean showPauseButton = isPlaying && isPlayingPlaylist();
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPauseButton) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPauseButton) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	// Whether a cached copy of the given URI exists on disk
	boolean isCached(final String uri) {
		// False while the cache service is unbound or the URI is empty; otherwise it checks the
		// path the service maps the URI to.
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}
	
	boolean hasNewHtml(final String aUrl) {
		// False for a null URL or one equal to lastBadHtml; while lastBadHtml is null, any
		// non-null URL passes.
		return ((aUrl != null) && !aUrl.equals(lastBadHtml));
	}
	
	/**
	 * The index must be valid for the list adapter, which must already be set, because
	 * getListAdapter().getItem is called without checks. The playlist is handed to the service
	 * with auto-resume off before the play intent carries TRACK_INDEX. If the service is not
	 * connected yet, the same intent binds it and the connection takes over; otherwise the seek
	 * bar refreshes at once.
	 */
	void playTrackAt(final int index) {
		// Set the new position in the local and service playlists
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if ((item != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setAutoResume(false);
			Intent startServiceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			startServiceIntent.putExtra("com.ralreza.lagubatak.extra.TRACK_INDEX", index);
			startService(startServiceIntent);
			// Clearing the cached title view makes refreshSeekBar fetch the now-playing text from
			// the service.
			trackTitleView = null;
			// Make sure the service is bound
			if (!serviceConnected) {
				serviceBinding = true;
				bindService(startServiceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshSeekBar();
			}
		}
	}
	
	// Carries the service's current track and state over to the given playlist, then hands it to the service
	void syncServicePlaylist(final Playlist newPlaylist) {
		// When the service's playlist has the same content as the local one, no index is moved and
		// only the player state is copied. When the content differs and the service's playlist is
		// not the same playlist as newPlaylist, it returns without handing anything over.
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareCompare();
				if (!servicePlaylist.contentEquals(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's index is kept only if it still points at the service's current
					// item. Otherwise the item is looked up in newPlaylist, first as an object and
					// then by URI. For example, index 3 holding another track while b.mp3 plays,
					// with b.mp3 at 5 in newPlaylist, gives index 5.
					int index = servicePlaylist.getCurrentIndex();
					if ((index == -1) || !AudioItem.isSameTrack(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}
	
	/**
	 * A single Toast is reused, so quick mode taps replace its text rather than queueing new
	 * toasts.
	 */
	private void showToast(final String text) {
		if ((text != null) && (text.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}
	
	private void setTotalTimeText(final String time) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(time);
		}
	}
	
	final void setCurrentTimeText(final String time) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}
	
	/**
	 * The new playlist gets the stored modes but no tracks; the manager receives it through the
	 * static setPlaylist before its service starts. The manager is also given the four resource
	 * array ids and asked to save after expanding. A null build shows a toast and rebinds the list
	 * to the current playlist.
	 */
	final void expandPlaylist() {
		Intent expandPlaylistIntent = new Intent("com.ralreza.lagubatak.Audio147724.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio147724_PlaylistManager.class);
		// Hand the new playlist to the manager before starting it
		Playlist newPlaylist = new PlaylistBuilder(this).setFolder("Audio147724/playlist_612450_450419_147724").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		if (newPlaylist != null) {
			Audio147724_PlaylistManager.setPlaylist(newPlaylist);
			expandPlaylistIntent.putExtra("com.ralreza.lagubatak.PlaylistManager.extra.FILES_RES_ID", R.array.Audio147724_track_files);
			expandPlaylistIntent.putExtra("com.ralreza.lagubatak.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio147724_track_titles);
			expandPlaylistIntent.putExtra("com.ralreza.lagubatak.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio147724_track_descriptions);
			expandPlaylistIntent.putExtra("com.ralreza.lagubatak.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio147724_track_types);
		
			expandPlaylistIntent.putExtra("com.ralreza.lagubatak.PlaylistManager.extra.FILENAME", "Audio147724_playlist.json");
			expandPlaylistIntent.putExtra("com.ralreza.lagubatak.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandPlaylistIntent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}
	
	final void setTrackTitle(final String text) {
		// Stored so onSaveInstanceState keeps it. The share intent is rebuilt because its text
		// follows the current track.
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
		if (shareProvider != null) {
			shareProvider.setShareIntent(createShareIntent());
		}
	}
	
	/**
	 * The stored name normally decides, with OFF as the default; RepeatMode.valueOf throws if the
	 * stored string is not a constant. The playlist, the service and OFF are consulted only when
	 * no preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.ralreza.lagubatak.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}
	
	/**
	 * Same order as getRepeatMode: the stored name with a SEQUENTIAL default, then the playlist,
	 * the service, and finally SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		SharedPreferences prefs = getSharedPreferences("com.ralreza.lagubatak.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			playlistMode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}
	
	/**
	 * Stores the first visible row and its pixel offset; for example, row 12 scrolled 30 px up is
	 * saved as listIndex 12 and listTop -30. updateListAdapter restores it with
	 * setSelectionFromTop. When a playlist exists, its player state and current index are saved
	 * too, as read by getPlaylistCursorPosition.
	 */
	private void savePosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putInt("listIndex", index);
				prefsEditor.putInt("listTop", top);
				if (playlist != null) {
					prefsEditor.putString("playerState", playlist.getPlayerState().name());
					prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				prefsEditor.commit();
			}
		}
	}
	
	final boolean isPlayingPlaylist() {
		// True only when the service is bound and its playlist is the same playlist as the local
		// one; this decides whether controls act through the service.
		return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	private boolean isPhoneIdle() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// True when no TelephonyManager is available or the phone type is anything other than
		// PHONE_TYPE_NONE.
		return (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
	
	/**
	 * Text comes from the first source that gives any: the service's now-playing text (unless it
	 * equals no_track) plus the URI when shown; else the local current item's label; else the
	 * theme title. The result is wrapped in a plain-text ACTION_SEND intent.
	 */
	private Intent createShareIntent() {
		String selectedText = "";
		if ((audioService != null) && audioService.hasCurrentTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			if ((nowPlaying != null) && (nowPlaying.length() > 0) && !nowPlaying.equals(getString(R.string.no_track))) {
				selectedText = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if ((audioItem != null) && audioItem.showsUri()) {
				if (selectedText.length() > 0) {
					selectedText += " ";
				}
				selectedText += audioItem.getUri();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			selectedText = buildTrackLabel(playlist.getCurrentItem());
		}
		if (selectedText.length() == 0) {
			selectedText = getString(R.string.listening_to, UiHelper.getThemeTitle(this, themeId));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, selectedText);
		return shareIntent;
	}
	
	/**
	 * Without a menu item the spinner is deferred: refreshInProgress makes onCreateOptionsMenu
	 * call this again.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}
	
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}
	
	/**
	 * The timer runs the blink runnable that flips the elapsed time on and off while paused;
	 * seekUpdater is posted on the seek bar to move it.
	 */
	ProgressTimer progressIndicator = new ProgressTimer(new Audio147724BlinkRunnable(this));
	Runnable seekUpdater = new Audio147724ProgressUpdateRunnable(this);
	SeekBar seekBar;
	
	/**
	 * The seek bar is looked up again on each call, since onStop clears it. It is enabled only
	 * while the service holds this playlist. Its maximum is the track duration, and a position or
	 * duration of -1 shows "0:00". The one-second update is posted only while playing.
	 */
	final void refreshSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if ((audioService != null) && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {
					seekBar.setMax(audioService.getDuration());
					// The title is taken from the service only when no title view is cached, which
					// playTrackAt and onStop arrange.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int offset = audioService.getPosition();
					if (offset != -1) {
						seekBar.setProgress(offset);
						setCurrentTimeText(TimeFormat.format(offset));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int totalTime = audioService.getDuration();
					if (totalTime != -1) {
						setTotalTimeText(TimeFormat.format(totalTime));
					} else {
						setTotalTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on every refresh.
				seekBar.setOnSeekBarChangeListener(new Audio147724SeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * Brings the seek controls to rest: the seek bar is enabled only while the service holds this
	 * playlist, and the paused-time blink stops with the time shown. resumeProgressUpdates and the
	 * receivers start the blink again for a paused player.
	 */
	void refreshSeekState() {
		if (seekBar != null) {
			seekBar.setEnabled(isPlayingPlaylist());
		}
		progressIndicator.stop();
		if (timeCurrentView != null) {
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * While the service holds this playlist paused, the seek bar shows its position and the
	 * elapsed time blinks.
	 */
	void resumeProgressUpdates() {
		if (isPlayingPlaylist()) {
			if (seekBar != null) {
				seekBar.post(seekUpdater);
			}
			progressIndicator.start();
		}
	}
	
	/**
	 * The playlist index savePosition stored as "currentTrack", -1 when none is stored.
	 */
	int getPlaylistCursorPosition() {
		return getPreferences(MODE_PRIVATE).getInt("currentTrack", -1);
	}
	
	// Redraws the rows, so the current-track mark follows the playlist
	void refreshPlaylistView() {
		BaseAdapter adapter = (BaseAdapter) getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Runs on every connect to the playback service: the controls show the stored shuffle and
	 * repeat modes and the play/pause state.
	 */
	void onPlaybackServiceReady() {
		// audioService must already be set, since isPlaying is called on it without a check.
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
		updatePlayPauseButtons(audioService.isPlaying());
	}
	
	/**
	 * The cache service went away: the cache calls fall back to intents until it binds again.
	 */
	void clearCacheState() {
		audioCacheService = null;
	}
	
	/**
	 * The playlist goes to the manager through the static setter before the SAVE action starts; it
	 * uses the same file name as loadPlaylist.
	 */
	final void savePlaylist() {
		Intent savePlaylistIntent = new Intent("com.ralreza.lagubatak.Audio147724.PlaylistManager.action.SAVE", null, this, Audio147724_PlaylistManager.class);
		savePlaylistIntent.putExtra("com.ralreza.lagubatak.PlaylistManager.extra.FILENAME", "Audio147724_playlist.json");
		Audio147724_PlaylistManager.setPlaylist(playlist);
		startService(savePlaylistIntent);
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// The tracker is told before super, which may finish the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(final View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					Intent startServiceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					startServiceIntent.putExtra("com.ralreza.lagubatak.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					startServiceIntent.putExtra("com.ralreza.lagubatak.extra.PLAYER_TYPE", 0);
					startService(startServiceIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.moveToNext(TrackAdvance.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				}
			}
		}
	}
	
	/**
	 * Added to list row positions to get playlist indices in the context menu and item clicks.
	 */
	private int listOffset;
	
	/**
	 * The item id is the row position set in onCreateContextMenu, and the group id picks the
	 * action. Each handled group returns true, an unknown group returns super's result, and an id
	 * of -1 also goes to super.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		AudioItem selectedItem;
		boolean result = false;
		int pos = item.getItemId();
		if (pos != -1) {
			pos = listOffset + pos;
			switch (item.getGroupId()) {
			case 1:
				// Set ringtone
				if (ringtoneEnabled) {
					setRingtone(pos, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				// Set notification sound
				if (notificationEnabled) {
					setRingtone(pos, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				// Set alarm sound
				if (alarmEnabled) {
					setRingtone(pos, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				// Share track info
				if (shareEnabled) {
					String siteLine;
					Intent shareIntent = null;
					if (playlist != null) {
						selectedItem = playlist.getItem(pos);
						if (selectedItem != null) {
							siteLine = buildTrackLabel(selectedItem);
							if (siteLine.length() == 0) {
								siteLine = getString(R.string.listening_to, UiHelper.getThemeTitle(this, themeId));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, siteLine);
						} else {
							// No selected audio item
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						// There is no playlist
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			// Both branches only record the item and show dialog 3; onPrepareDialog(3) then
			// chooses how to fetch for live streams and files.
			case 6:
				// Context menu "Track Info"
				if (playlist != null) {
					selectedItem = playlist.getItem(pos);
					if (selectedItem != null) {
						if (!selectedItem.getType().isLiveStream()) {
							pendingItem = selectedItem;
							showDialog(3);
						} else {
							pendingItem = selectedItem;
							showDialog(3);
						}
					}
				}
				break;
			// Groups 11 and 12 download a cached copy with autoplay on and off. While the cache
			// service is unbound, the same request goes out as a DOWNLOAD intent.
			case 11:
				if (playlist != null) {
					selectedItem = playlist.getItem(pos);
					if ((selectedItem != null) && selectedItem.isDownloadable() && !selectedItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(selectedItem.getUri(), false, true);
						} else {
							Intent startServiceIntent = new Intent("com.ralreza.lagubatak.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							startServiceIntent.putExtra("com.ralreza.lagubatak.extra.FROM_URI", selectedItem.getUri());
							startServiceIntent.putExtra("com.ralreza.lagubatak.extra.AUTOPLAY", true);
							startService(startServiceIntent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					selectedItem = playlist.getItem(pos);
					if ((selectedItem != null) && selectedItem.isDownloadable() && !selectedItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(selectedItem.getUri(), false, false);
						} else {
							Intent startServiceIntent = new Intent("com.ralreza.lagubatak.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							startServiceIntent.putExtra("com.ralreza.lagubatak.extra.FROM_URI", selectedItem.getUri());
							startServiceIntent.putExtra("com.ralreza.lagubatak.extra.AUTOPLAY", false);
							startService(startServiceIntent);
						}
					}
				}
				break;
			// Cancelling needs the bound cache service; there is no intent fallback.
			case 13:
				if ((playlist != null) && (audioCacheService != null)) {
					selectedItem = playlist.getItem(pos);
					if (selectedItem != null) {
						audioCacheService.cancelDownload(selectedItem.getUri());
					}
				}
				break;
			case 14:
				playTrackAt(pos);
				break;
			case 15:
				playTrackAt(pos);
				break;
			// Pause and stop (group 17) act only when the service holds this playlist and pos is
			// its current track; otherwise they return true and do nothing.
			case 16:
				// Pause
				if ((audioService != null) && (playlist != null)) {
					boolean playlistChanged = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						playlistChanged = true;
					} else {
						return true;
					}
					if (playlistChanged) {
						Intent startServiceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(startServiceIntent);
					}
				}
				break;
			case 17:
				// Stop
				if ((audioService != null) && (playlist != null)) {
					boolean playlistChanged = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						playlistChanged = true;
					} else {
						return true;
					}
					if (playlistChanged) {
						Intent startServiceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(startServiceIntent);
					}
				}
				break;
			// For the current track it seeks to 0 and clears the saved position. For any other
			// track only the saved position is cleared, which needs the cache service before the
			// list redraws.
			case 18:
				// Reset
				if ((audioService != null) && (playlist != null)) {
					boolean playlistChanged = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setSavedPosition(playlist.getTrackKey(pos), 0);
						}
						playlistChanged = true;
					} else {
						// Not the current track: only reset the cached position
						if (audioCacheService != null) {
							audioCacheService.setSavedPosition(playlist.getTrackKey(pos), 0);
							playlistChanged = true;
						}
					}
					if (playlistChanged) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletes the cached file, through a DELETE intent while the cache service is unbound.
			case 19:
				if (playlist != null) {
					selectedItem = playlist.getItem(pos);
					if (selectedItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(selectedItem.getUri());
						} else {
							Intent startServiceIntent = new Intent("com.ralreza.lagubatak.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							startServiceIntent.putExtra("com.ralreza.lagubatak.extra.FROM_URI", selectedItem.getUri());
							startService(startServiceIntent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}
	
	/**
	 * Inflates the controls and wires their clicks first, then sets up the theme, action bar and
	 * background. After that it restores saved fields, and only then obtains a playlist, because
	 * the restored flags decide how it is loaded.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		boolean needToGetMetadata = false;
		// Attempt to inflate the music controls only once
		ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlStub != null) {
			controlStub.setLayoutResource(R.layout.music_controls);
			// With View.NO_ID the inflated view keeps the id from its own layout.
			controlStub.setInflatedId(View.NO_ID);
			View controls = controlStub.inflate();
			if (controls == null) {
				controlStub.setVisibility(View.GONE);
			} else {
				TextView titleText = (TextView) controls.findViewById(R.id.track_title);
				if (titleText != null) {
					try {
						titleText.setTextColor(android.graphics.Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException iae) {
						// Keep the default color
					}
				}
			}
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}
		// The theme is read only on the first onCreate of this instance.
		if (themeId == -1) {
			themeId = UiHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setupActionBar(actionBar, false, sAppHelper.getActionBarStyle(this, "list"));
			UiHelper.applyActionBarTheme(this, actionBar, themeId);
		}
		ListView list = getListView();
		registerForContextMenu(list);
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadBackground(backgroundImage, getResources(), R.drawable.audio147724_background_image);
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(2134061875);
		}
		
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				// An item saved mid-fetch makes loadPlaylist ask for a maximum age of 0 below.
				needToGetMetadata = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			mPlaylistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		mNeedsPlaylistSync = false;
		// When a load is already running, a second one is not started. The expandable flag is
		// recomputed only on a fresh start, and the spinner shows if an expansion is under way.
		if (!Audio147724_PlaylistManager.isLoading(this)) {
			// The playlist is expandable only if its resource arrays allow it
			mPlaylistExpandable = Playlist.isExpandable(this, R.array.Audio147724_track_types, R.array.Audio147724_track_files);
			if (mPlaylistExpandable) {
				needRefreshAction = true;
				// Accept a saved playlist up to a day old unless track info is being shown or fetched
				loadPlaylist(!showingTrackInfo && !needToGetMetadata ? 86400000L : 0L);
			} else {
				// Build a fixed playlist straight from the resource arrays
				playlist = new PlaylistBuilder(this)
						.setFolder("Audio147724/playlist_612450_450419_147724")
						.setTracks(this, R.array.Audio147724_track_files, R.array.Audio147724_track_titles, R.array.Audio147724_track_descriptions, R.array.Audio147724_track_types)
						.setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				updateListAdapter(list);
			}
		} else {
			if (savedInstanceState == null) {
				needRefreshAction = mPlaylistExpandable = Playlist.isExpandable(this, R.array.Audio147724_track_types, R.array.Audio147724_track_files);
			}
			if (Audio147724_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		StartupHelper.onCreate(this);
		// Records the current rotation in displayRotation.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}
	
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		AudioItem selectedItem;
		int pos = info.position + listOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(pos)) {
				selectedItem = playlist.getItem(pos);
				if (selectedItem != null) {
					menu.setHeaderTitle(selectedItem.getTitle());
					menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (ringtoneEnabled && isPhoneIdle()) {
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}
				if (notificationEnabled) {
					menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled) {
					menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					menu.add(4, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(final int id) {
		ProgressDialog progress;
		Dialog d;
		switch (id) {
		case 0:
			d = AboutDialogs.buildAboutDialog(this);
			break;
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			d = new AlertDialog.Builder(Audio147724.this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new Audio147724DialogOkListener(this))
					.setOnCancelListener(new Audio147724DialogCancelListener(this)).create();
			trackInfoDialog = d;
			break;
		case 3:
			progress = new ProgressDialog(this);
			d = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new Audio147724DialogCancelTaskListener(this));
			break;
		default:
			d = super.onCreateDialog(id);
			break;
		}
		return d;
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		{
			if (shareMenuEnabled) {
				MenuItem share = menu.findItem(R.id.share);
				if (share != null) {
					shareProvider = (ShareActionProvider) share.getActionProvider();
					if (shareProvider != null) {
						shareProvider.setShareHistoryFileName("share_history.xml");
						// setTrackTitle renews the share intent when the track changes.
						Intent shareIntent = createShareIntent();
						shareProvider.setShareIntent(shareIntent);
					}
				}
			} else {
				menu.removeItem(R.id.share);
			}
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		{
			if (needRefreshAction) {
				refreshMenuItem = menu.findItem(R.id.refresh);
				if (refreshInProgress) {
					showRefreshProgress();
				}
			} else {
				refreshMenuItem = null;
				menu.removeItem(R.id.refresh);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onListItemClick(final ListView list, final View v, final int position, final long id) {
		int pos = listOffset + position;
		if (pos >= 0) {
			playTrackAt(pos);
		}
		super.onListItemClick(list, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.stop:
			// Stop playback
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			result = true;
			break;
		case R.id.refresh:
			savePosition();
			expandPlaylist();
			result = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			result = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
			break;
		}
		return result || UiHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		savePosition();
		pausedState = false;
	}
	
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && (trackInfoView != null)) {
				// Set the title line
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				// Artist
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				// Album
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				// Year
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				// Shoutcast metadata
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				// Description
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						final ScrollView trackInfoDialogScrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (trackInfoDialogScrollView != null) {
							trackInfoDialogScrollView.post(new Audio147724ScrollRestoreRunnable(this, trackInfoDialogScrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// For id 3 the fetch depends on the item. A live stream starts a stream metadata task
			// unless its URI equals lastBadHtml, in which case empty metadata is posted. An asset
			// is read from the app's assets, and anything else is fetched by URI. With no pending
			// item an error runnable is posted.
			AudioItem audioItem = pendingItem;
			if (audioItem != null) {
				if (audioItem.getType().isLiveStream()) {
					if (hasNewHtml(audioItem.getUri())) {
						// Fetch the stream's metadata
						pendingItem = audioItem;
						Audio147724TrackStreamListener listener = new Audio147724TrackStreamListener(this, audioItem);
						StreamMetadataTask streamTask = new StreamMetadataTask(listener);
						pendingTask = streamTask;
						streamTask.execute(new String[] { audioItem.getUri() });
					} else {
						// Nothing new to fetch, so report empty metadata
						postTrackInfo(audioItem, StreamData.empty());
					}
				} else {
					pendingItem = audioItem;
					Audio147724TrackInfoListener refListener = new Audio147724TrackInfoListener(this, audioItem);
					if (audioItem.isAsset()) {
						MetadataLoadTask assetTask = new MetadataLoadTask(refListener);
						pendingTask = assetTask;
						try {
							String urlStr = audioItem.getUri();
							// The asset path is the folder plus "/" plus the URI; for example,
							// folder "f" and "a.mp3" give "f/a.mp3". An empty or null folder
							// leaves the URI alone.
							String folderName = (playlist != null) ? playlist.getFolder() : Playlist.folderOf("Audio147724/playlist_612450_450419_147724");
							if ((folderName != null) && !"".equals(folderName)) {
								urlStr = folderName + "/" + urlStr;
							}
							assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(urlStr) });
						} catch (IOException e) {
							e.printStackTrace();
							pendingTask = null;
							pendingItem = null;
							if (mainHandler != null) {
								mainHandler.post(new Audio147724ShowItemInfoRunnable(this, audioItem));
							}
						}
					} else {
						// Handle as a URI
						RemoteMetadataTask urlTask = new RemoteMetadataTask(refListener);
						pendingTask = urlTask;
						urlTask.execute(new String[] { audioItem.getUri() });
					}
				}
			} else {
				if (mainHandler != null) {
					mainHandler.post(new Audio147724TrackInfoErrorRunnable(this));
				}
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		SubMenu subMenu;
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			subMenu = item.getSubMenu();
			if (subMenu != null) {
				item = subMenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			subMenu = item.getSubMenu();
			if (subMenu != null) {
				int id;
				RepeatMode mode = getRepeatMode();
				switch (mode) {
				case OFF:
					id = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					id = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					id = R.id.repeat_mode_all;
					break;
				default:
					id = R.id.repeat_mode_off;
					break;
				}
				item = subMenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if (mPlaylistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Audio147724_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Sets pausedState before a configuration change; onPause sets it back to false.
		pausedState = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		if (pendingItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
		}
		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null)) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", mPlaylistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityTracker.onStart(this);
		Intent startServiceIntent;
		IntentFilter filter;
		
		UiHelper.updateActionBar(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceConnected && !serviceBinding) {
			serviceBinding = true;
			startServiceIntent = new Intent("com.ralreza.lagubatak.audio.action.START", null, this, AudioService.class);
			startServiceIntent.putExtra("com.ralreza.lagubatak.extra.PLAYER_TYPE", 0);
			bindService(startServiceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service stays bound from here until onStop.
		bindService(new Intent("com.ralreza.lagubatak.AudioCache.action.START", null, this, AudioCacheService.class), audioCacheConnection, Context.BIND_AUTO_CREATE);
		if (audioServiceReceiver == null) {
			filter = new IntentFilter("com.ralreza.lagubatak.broadcast.STATE_CHANGED");
			filter.addAction("com.ralreza.lagubatak.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.ralreza.lagubatak.broadcast.POSITION_CHANGED");
			filter.addAction("com.ralreza.lagubatak.broadcast.TRACK_CHANGED");
			filter.addAction("com.ralreza.lagubatak.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio147724AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			filter = new IntentFilter("com.ralreza.lagubatak.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ralreza.lagubatak.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio147724SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			filter = new IntentFilter("com.ralreza.lagubatak.Audio147724.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.ralreza.lagubatak.Audio147724.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.ralreza.lagubatak.Audio147724.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.ralreza.lagubatak.Audio147724.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.ralreza.lagubatak.Audio147724.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio147724PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		refreshSeekBar();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved on each stop unless a save is already running.
		if (mPlaylistExpandable && !Audio147724_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		// A completed bind and one still pending are both unbound here.
		if (serviceConnected || serviceBinding) {
			unbindService(audioServiceConnection);
			serviceConnected = false;
			serviceBinding = false;
		}
		// The cache connection is unbound unconditionally, matching the unconditional bind in
		// onStart.
		unbindService(audioCacheConnection);
		cacheServiceBound = false;
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// The cached views are dropped so the next onStart and refreshSeekBar look them up and set
		// the title again.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityTracker.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
	}
}
