/*
 * Drives a track list screen: it builds or loads a Playlist, shows it through a PlaylistAdapter,
 * and sends play, pause, stop, skip and seek requests to a bound AudioService by intent, while a
 * bound AudioCacheService handles downloads and saved positions. Expandable playlists are loaded,
 * expanded and saved by Audio147725_PlaylistManager, which gets the Playlist object through a
 * static setter; a receiver registered in onStart listens for the manager's loaded, saved,
 * expanded and error broadcasts. Both service bindings and all three receivers are set up in
 * onStart and undone in onStop, and most methods test the service fields for null before use.
 * Shuffle and repeat modes live in a shared preferences file and are mirrored onto both the
 * activity's playlist and the service's. Track info is fetched by a task started when progress
 * dialog 3 is prepared, then shown in dialog 2 from fields kept across recreation.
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

public class Audio147725 extends SherlockListActivity implements View.OnClickListener
{
	
	/**
	 * The three receivers are created and registered in onStart only while their field is null,
	 * and unregistered and nulled in onStop, so each is registered at most once per start.
	 */
	private Audio147725AudioServiceReceiver audioServiceReceiver;
	private Audio147725SetRingtoneReceiver ringtoneReceiver;
	private Audio147725PlaylistManagerReceiver playlistManagerReceiver;
	
	boolean restoreDone = false;
	private boolean paused;
	/**
	 * Stream URI whose metadata is not fetched again; kept across recreation under the key
	 * "LastBad7Html" and checked by hasNewHtml. Marked volatile so a write from another thread is
	 * visible here.
	 */
	volatile String lastBadHtml;
	/**
	 * True while the track info dialog should be on screen; onPrepareDialog fills dialog 2 only
	 * when it is set, and onCreate uses it to pick a max age of 0 for the playlist load.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Vertical scroll of the track info dialog, captured in onSaveInstanceState and reset to 0 by
	 * prepareTrackInfoDialog.
	 */
	int trackInfoScrollY;
	private View trackInfoView;
	/**
	 * Last text given to setTrackTitle, saved so onCreate can put the title back after recreation.
	 */
	String statusText;
	/**
	 * Item whose track info is being fetched for dialog 3. Saved as "GettingTrackInfo"; a non-null
	 * value after recreation counts in onCreate as a fetch under way, and postTrackInfo clears it
	 * once results are posted.
	 */
	AudioItem pendingItem;
	Audio147725_PlaylistManager playlistTask; 
	/**
	 * Running metadata fetch, cancelled in onDestroy and cleared by postTrackInfo or when opening
	 * an asset fails.
	 */
	TrackInfoTask metadataTask;
	private TrackInfoTask trackInfoTask;
	/**
	 * List scroll state from onSaveInstanceState or onRestoreInstanceState, applied once in
	 * onResume and then dropped.
	 */
	private Parcelable listState;
	/**
	 * Set when showRefreshProgress runs before the options menu exists, so onCreateOptionsMenu can
	 * start the spinner later.
	 */
	private boolean refreshPending;
	private MenuItem refreshItem;
	/** The share button's provider, given a fresh intent whenever the track title changes. */
	private ShareActionProvider shareProvider;
	/**
	 * Checked by updateListAdapter, which acts on it once and clears it; onCreate resets it to
	 * false.
	 */
	boolean needsSync;
	Playlist playlist;
	/**
	 * Whether the refresh menu entry is kept; onCreateOptionsMenu removes it when false.
	 */
	private boolean refreshNeeded;
	/**
	 * Whether the track resources describe a playlist that the manager service loads, expands and
	 * saves; decides the load path in onCreate and the save in onStop.
	 */
	private boolean playlistExpandable;
		
	/**
	 * Feature switches: the first four gate both the context menu entries and their handling,
	 * while shareMenuEnabled gates the share action in the options menu.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;	
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
		
	private static ThemeHelper sThemeHelper = new ThemeHelper();
	private static boolean sFirstRun = true;
	
	/**
	 * -1 means not yet read; onCreate fills it from UiHelper once per instance.
	 */
	int themeId = -1;	
	
	private PlayerType playerType = PlayerType.STREAM;
	
	private Toast toast = null;
	boolean bound = false;
	/**
	 * Set whenever bindService is called with the audio connection, so onStart does not bind again
	 * and onStop unbinds even before the connection reports in.
	 */
	private boolean bindRequested = false;
	
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * Holds the result of bindService, so onStop unbinds only a binding that was accepted.
	 */
	boolean cacheServiceBound;
	
	private TextView trackTitleView;
	private ImageView backgroundImage;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	/**
	 * Created while the activity is constructed, so it posts to the main thread; used to deliver
	 * metadata results to the UI.
	 */
	private final Handler handler = new Handler();
		
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private int rotation = -1;
	
	/**
	 * Builds the share line for an item: the title, then whichever of year, artist and album are
	 * non-empty, in that order inside parentheses, then the URI when the item shows it. Example:
	 * title "Song", year "1999", artist "Band", no album gives "Song (1999, Band)". With no title
	 * only the URI is used, or an empty string; a null item also gives an empty middle part. The
	 * result is wrapped in the listening_to string.
	 */
	private String getNowListeningText(final AudioItem item)
	{
		String listeningTo = "";
		
		if (item != null)
		{
			listeningTo = item.getTitle();
			
			if (listeningTo != null && listeningTo.length() > 0)
			{
				final String year = item.getYear();
				final String artist = item.getArtist();
				final String album = item.getAlbum();
				final boolean hasYear = year != null && year.length() > 0;
				final boolean hasArtist = artist != null && artist.length() > 0;
				final boolean hasAlbum = album != null && album.length() > 0;
				
				if (hasYear || hasArtist || hasAlbum)
				{
					listeningTo += " (";
					
					if (hasYear)
					{
						listeningTo += year;
						
						if (hasArtist)
						{
							listeningTo += ", " + artist;
						}
						
						if (hasAlbum)
						{
							listeningTo += ", " + album;
						}
					}
					else if (hasArtist)
					{
						listeningTo += artist;
						
						if (hasAlbum)
						{
							listeningTo += ", " + album;
						}
					}
					else if (hasAlbum)
					{
						listeningTo += album;
					}
					
					listeningTo += ")";
				}
				
				// The URI is appended here only after a title; the title-less branch below uses
				// the URI alone, whatever showsUri says.
				if (item.showsUri())
				{
					if (listeningTo.length() > 0)
					{
						listeningTo += " ";
					}
					
					listeningTo += item.getUri();
				}
			}
			else
			{
				listeningTo = item.getUri();
				
				if (listeningTo == null || listeningTo.length() <= 0)
				{
					listeningTo = "";
				}
				else
				{
					listeningTo = item.getUri();
				}
			}
		}
		
		return getString(R.string.listening_to, listeningTo);
	}
		
	@Override
	public void onSaveInstanceState(final Bundle outState)
	{
		// Every key written here is read back in onCreate under the same name, except listState,
		// which onRestoreInstanceState reads; renaming a key on one side only loses that value.
		super.onSaveInstanceState(outState);
		
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (pendingItem != null)
		{
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		// The scroll is read from the live dialog view only while it is showing; otherwise no
		// TrackInfoScrollY is stored and onCreate falls back to 0.
		if (showingTrackInfo && trackInfoView != null)
		{
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
			
			if (scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshPending);
		outState.putBoolean("NeedRefreshAction", refreshNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Checks run in order: external storage mounted, playlist present, index valid, item found,
	 * item not a live stream, and for TYPE_RINGTONE a phone radio. Only when all pass is
	 * SetRingtoneService started with the item, the playlist folder and the type; each failure
	 * shows its own toast. Example: on a device whose phone type is NONE a notification sound is
	 * still set, but a ringtone gets the unable_to_set_ringtone_on_wifi toast.
	 */
	private void setRingtoneFromItem(final int index, final int ringtoneType)
	{
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			if (playlist != null)
			{
				AudioItem item = null;
				
				if (playlist.isValidIndex(index))
				{
					item = playlist.getItem(index);
				}
				
				if (item != null)
				{
					if (item.getType().isLiveStream())
					{
						Toast.makeText(Audio147725.this, getString(R.string.unable_to_set_live_stream,
								getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE)
					{
						final Intent intent = new Intent(Audio147725.this, SetRingtoneService.class);
						intent.putExtra("com.ralreza.lagubatak.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.ralreza.lagubatak.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.ralreza.lagubatak.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
					else
					{
						Toast.makeText(Audio147725.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(Audio147725.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(Audio147725.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(Audio147725.this, getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the manager service to load the saved JSON playlist, passing maxAge through as
	 * milliseconds. Nothing is returned here; onStart registers a receiver for the manager's
	 * loaded, not-loaded and error broadcasts.
	 */
	private void loadPlaylist(final long maxAge)
	{
		final Intent intent = new Intent("com.ralreza.lagubatak.Audio147725.PlaylistManager.action.LOAD", null,
				Audio147725.this, Audio147725_PlaylistManager.class);
		intent.putExtra("com.ralreza.lagubatak.PlaylistManager.extra.FILENAME", "Audio147725_playlist.json");
		intent.putExtra("com.ralreza.lagubatak.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

		startService(intent);
	}
		
	/**
	 * Creates the adapter on first use and otherwise swaps in the current playlist, then restores
	 * the scroll saved by savePlaybackPosition (defaults 0, 0 put the first row at the top). With
	 * needsSync set and both playlist and service present, it starts track 0 when the service
	 * asked for autoplay or sits idle on a different playlist, then clears needsSync; if either is
	 * missing the flag stays set for a later call.
	 */
	void updateListAdapter(final ListView listView)
	{
		if (listView != null)
		{
			final PlaylistAdapter adapter;
			SharedPreferences settings;
			int position;
			int top;
			
			if (getListAdapter() == null)
			{
				adapter = new PlaylistAdapter(Audio147725.this, playlist, R.layout.audio_list_row_audio147725);
				setListAdapter(adapter);
			}
			else
			{
				adapter = (PlaylistAdapter)getListAdapter();
				
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}
			
			settings = getPreferences(MODE_PRIVATE);
			
			if (settings != null)
			{
				position = settings.getInt("listIndex", 0);
				top = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(position, top);
			}
			
			if (needsSync && playlist != null && audioService != null)
			{
				final boolean same = playlist.isSamePlaylist(audioService.getPlaylist());
				
				if (audioService.isAutoPlayRequested() || (audioService.isIdle() && !same))
				{
					playTrack(0);
				}
				
				needsSync = false;
			}
		}
	}
	
	/**
	 * Fills the dialog fields from an item and optional stream data; item must be non-null. With
	 * no data, or the StreamData.empty() instance, only the item title is used and the stream
	 * section is blanked. Otherwise a non-empty song title goes under the item title after two
	 * line separators, and the stream section lists status, listeners, peak, max and bitrate one
	 * per line. Artist, album and year are blanked in both cases, so onPrepareDialog hides those
	 * sections.
	 */
	void setTrackInfo(final AudioItem item, final StreamData data)
	{
		if (data == null || data == StreamData.empty())
		{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		else
		{
			final String newlineText = System.getProperty("line.separator");
			final String title = data.getSongTitle();
			
			if (title.length() > 0)
			{
				trackInfoTitle = item.getTitle() + newlineText + newlineText + title;
			}
			else
			{
				trackInfoTitle = item.getTitle();
			}
			
			// A status of 0 reads as offline; any other value as online.
			trackInfoShoutcast = (data.getStatus() != 0 ? getString(R.string.metadata_status_online) :
				getString(R.string.metadata_status_offline)) + newlineText +
				getString(R.string.metadata_current_listeners, data.getCurrentListeners(), data.getUniqueListeners()) + newlineText +
				getString(R.string.metadata_peak_listeners, data.getPeakListeners()) + newlineText +
				getString(R.string.metadata_max_listeners, data.getMaxListeners()) + newlineText +
				getString(R.string.metadata_bitrate, data.getBitrate());
		}
		
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
	/* Hands the loaded playlist to the audio service, keeping the service's current track where possible. */
	void syncServicePlaylist(final Playlist newPlaylist)
	{
		// Nothing happens without both a bound service and a new playlist.
		if (audioService != null && newPlaylist != null)
		{
			final Playlist serviceList = audioService.getPlaylist();
			
			if (serviceList != null)
			{
				// Must run before contentEquals so the comparison starts from a fresh state.
				Playlist.prepareCompare();
				// The service's list is compared with the activity's playlist field, not with
				// newPlaylist. When they differ and the service is on another playlist, the method
				// returns and the service keeps its own list untouched.
				if (!serviceList.contentEquals(playlist))
				{
					if (serviceList.isSamePlaylist(newPlaylist))
					{
						// When the service's stored index no longer points at its current item,
						// the item is looked up in the new list, first as an item and then by URI.
						// Example: a service item at index 3 that sits at index 5 after expansion
						// makes serviceTrack 5; a miss leaves -1 and the new list's index is not
						// changed.
						int serviceTrack = serviceList.getCurrentIndex();
						
						if (serviceTrack == -1 || !AudioItem.isSameTrack(serviceList.getItem(serviceTrack),
							audioService.getCurrentItem()))
						{
							AudioItem serviceItem = audioService.getCurrentItem();
							
							if (serviceItem != null)
							{
								serviceTrack = newPlaylist.indexOf(serviceItem);
								
								if (serviceTrack == -1)
								{
									serviceTrack = newPlaylist.indexOfUri(serviceItem.getUri());
								}
							}
							else
							{
								serviceTrack = -1;
							}
						}
						
						if (newPlaylist.isValidIndex(serviceTrack))
						{
							newPlaylist.setCurrentIndex(serviceTrack);
						}
					}
					else
					{
						return;
					}
				}
				
				// The player state is copied only when the service already had a list.
				newPlaylist.setPlayerState(audioService.getState());
			}
			
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}
	
	/**
	 * Clears the running task and pending item before posting, so a later onSaveInstanceState no
	 * longer stores GettingTrackInfo and a recreated activity does not start the fetch again. The
	 * display itself runs later on the main thread through the handler.
	 */
	void postTrackInfo(final AudioItem item, final StreamData data)
	{
		metadataTask = null;
		pendingItem = null;
		
		if (handler != null)
		{
			handler.post(new ShowTrackInfoRunnable(this, item, data));
		}
	}
	
	/**
	 * Blanks the track info fields, so nothing from an earlier track shows in the next dialog.
	 */
	void clearTrackInfo()
	{
		trackInfoTitle = "";
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoShoutcast = "";
		trackInfoDescription = "";
	}
	
	/**
	 * Drops the track info dialog, so the next showDialog(2) builds it afresh, scrolled to the top.
	 */
	void prepareTrackInfoDialog()
	{
		removeDialog(2);
		trackInfoScrollY = 0;
	}
		
	void updateShuffleIndicator(final PlaylistMode shuffleMode)
	{
		final ImageView view = (ImageView)findViewById(R.id.indicator_shuffle);
		
		if (view != null)
		{
			switch (shuffleMode)
			{
				case SHUFFLE:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
					
				case SEQUENTIAL:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
					
				// Any mode other than SHUFFLE shows the off icon.
				default:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}
	
	/**
	 * Applies the mode to the activity's playlist and the service's, refreshes the indicator and
	 * list, stores the mode name under PLAYLIST_MODE for getShuffleMode, and toasts a non-empty
	 * message. Switching to SHUFFLE reorders the activity's list.
	 */
	private void setShuffleMode(final PlaylistMode shuffleMode, final String message)
	{	
		if (playlist != null)
		{
			playlist.setPlaylistMode(shuffleMode);
			
			if (shuffleMode == PlaylistMode.SHUFFLE)
			{
				playlist.shuffle();
			}
		}
		
		final Playlist serviceList = audioService != null ? audioService.getPlaylist() : null;
		
		if (serviceList != null)
		{
			serviceList.setPlaylistMode(shuffleMode);
			
			// The service's list is shuffled only when its order differs from the activity's list
			// or the activity has none, so a list already matching the activity's order is not
			// reshuffled.
			if (shuffleMode == PlaylistMode.SHUFFLE && (playlist == null ? true : !serviceList.hasSameOrder(playlist)))
			{
				serviceList.shuffle();
			}
		}
		
		updateShuffleIndicator(shuffleMode);
		
		final BaseAdapter adapter = (BaseAdapter)getListAdapter();
		
		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
		}

		SharedPreferences settings = getSharedPreferences("com.ralreza.lagubatak.AudioActivity", MODE_PRIVATE);
		
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				// commit writes the preference before returning.
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0)
		{
			showToast(message);
		}		
	}
	
	void updateRepeatIndicator(final RepeatMode repeatMode)
	{
		final ImageView view = (ImageView)findViewById(R.id.indicator_repeat);
		
		if (view != null)
		{
			switch (repeatMode)
			{
				case ONE_TRACK:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
					
				case ALL_TRACKS:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
					
				case OFF:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
					
				default:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}
	
	/**
	 * Same order as setShuffleMode: service, playlist, indicator, then the REPEAT_MODE preference
	 * that getRepeatMode reads, and an optional toast.
	 */
	private void setRepeatMode(final RepeatMode repeatMode, final String message)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(repeatMode);
		}
		
		if (playlist != null)
		{
			playlist.setRepeatMode(repeatMode);
		}
		
		updateRepeatIndicator(repeatMode);

		SharedPreferences settings = getSharedPreferences("com.ralreza.lagubatak.AudioActivity", MODE_PRIVATE);
		
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0)
		{
			showToast(message);
		}
	}
	
	/**
	 * When both buttons exist, exactly one is visible: pause only when playing is true and the
	 * service is on this activity's playlist, so a service playing another list still shows play
	 * here. Both are looked up lazily and cached.
	 */
	void updatePlayPauseButtons(final boolean playing)
	{
		final boolean show = playing && isPlayingCurrentPlaylist();
		
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		
		if (playButton != null)
		{
			if (show)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		
		if (pauseButton != null)
		{
			if (show)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * True only with a bound cache service, a non-empty URI and a file present at the path the
	 * service maps that URI to.
	 */
	private boolean isCached(final String uri)
	{
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}
	
	/**
	 * False for a null URL or the one stored in lastBadHtml; onPrepareDialog then skips the stream
	 * fetch.
	 */
	private boolean hasNewHtml(final String url)
	{
		return (url != null && !url.equals(lastBadHtml));
	}
	
	/**
	 * Marks index as current, then reads the item through the list adapter, so an adapter must
	 * already be set. With an item and a service, the playlist is handed over, auto resume is
	 * turned off and a play intent carries TRACK_INDEX.
	 */
	private void playTrack(final int index)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(index);
		}
		
		final AudioItem item = (AudioItem)getListAdapter().getItem(index);
		
		if (item != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setAutoResume(false);
			final Intent playIntent = new Intent(audioService.getPlayAction(), null, Audio147725.this,
					audioService.getClass());
			playIntent.putExtra("com.ralreza.lagubatak.extra.TRACK_INDEX", index);
			
			startService(playIntent);
			
			// Clearing the cached title view makes updateSeekBar call setTrackTitle with the
			// service's now-playing text instead of keeping the old title.
			trackTitleView = null;
			
			// Without a connection the same play intent is used to bind; once bound the seek bar
			// is refreshed at once.
			if (!bound)
			{
				bindRequested = true;
				bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				updateSeekBar();
			}
		}
	}
	
	/**
	 * Connection objects live for the whole activity, so the same instance goes to bindService in
	 * onStart and playTrack and to unbindService in onStop, as unbinding requires.
	 */
	private ServiceConnection audioServiceConnection = new Audio147725ServiceConnection(this);
	
	private ServiceConnection cacheServiceConnection = new Audio147725CacheServiceConnection(this);
	
	ProgressTimer fader = new ProgressTimer(new FadeCallback(this));
	
	/**
	 * Reuses one Toast object and only changes its text; null or empty text shows nothing.
	 */
	private void showToast(final String text)
	{
		if (text != null && text.length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(Audio147725.this, "", Toast.LENGTH_SHORT);
			}
			
			if (toast != null)
			{
				toast.setText(text);
				toast.show();
			}
		}
	}
	
	/**
	 * Only the three RingtoneManager types are named; any other value throws
	 * IllegalArgumentException, including from inside the toast messages of setRingtoneFromItem.
	 */
	private String getRingtoneTypeName(final int ringtoneType)
	{
		String name = null;
		
		switch (ringtoneType)
		{
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;
				
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;
				
			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;
				
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		
		return name;
	}
		
	/**
	 * Both time setters look up their view lazily and do nothing when the layout lacks it.
	 */
	private void setTotalTimeText(final String text)
	{
		if (timeTotalView == null)
		{
			timeTotalView = (TextView)findViewById(R.id.time_total);
		}
		
		if (timeTotalView != null)
		{
			timeTotalView.setText(text);
		}
	}
	
	final void setCurrentTimeText(final String text)
	{
		if (timeCurrentView == null)
		{
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		
		if (timeCurrentView != null)
		{
			timeCurrentView.setText(text);
		}
	}
	
	/**
	 * Builds an empty playlist carrying the folder, owner and current shuffle and repeat modes,
	 * hands it to the manager through its static setPlaylist, and sends EXPAND with the four track
	 * resource arrays and the JSON file name, asking for a save afterwards. The refresh spinner
	 * starts now; if the builder yields null a toast is shown and the list is redrawn with the
	 * existing playlist.
	 */
	final void expandPlaylist()
	{
		final Intent intent = new Intent("com.ralreza.lagubatak.Audio147725.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio147725_PlaylistManager.class);

		final Playlist newPlaylist = new PlaylistBuilder(Audio147725.this).setFolder("Audio147725/playlist_612450_450419_147725")
		.setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
	
		if (newPlaylist != null)
		{
			Audio147725_PlaylistManager.setPlaylist(newPlaylist);
			intent.putExtra("com.ralreza.lagubatak.PlaylistManager.extra.FILES_RES_ID", R.array.Audio147725_track_files);
			intent.putExtra("com.ralreza.lagubatak.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio147725_track_titles);
			intent.putExtra("com.ralreza.lagubatak.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio147725_track_descriptions);
			intent.putExtra("com.ralreza.lagubatak.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio147725_track_types);
			intent.putExtra("com.ralreza.lagubatak.PlaylistManager.extra.FILENAME", "Audio147725_playlist.json");
			intent.putExtra("com.ralreza.lagubatak.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else
		{
			Toast.makeText(Audio147725.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}
	
	/**
	 * Stores the text for onSaveInstanceState, shows it in the cached or freshly found title view,
	 * and rebuilds the share intent so sharing names the new track.
	 */
	final void setTrackTitle(final String text)
	{
		statusText = text;
		
		if (trackTitleView == null)
		{
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		
		if (trackTitleView != null)
		{
			trackTitleView.setText(text);
		}
		
		if (shareProvider != null)
		{
			shareProvider.setShareIntent(buildShareIntent());
		}
	}
	
	/**
	 * Reads REPEAT_MODE from the shared AudioActivity preferences, OFF when absent.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode repeatMode = null;

		final SharedPreferences settings = getSharedPreferences("com.ralreza.lagubatak.AudioActivity", MODE_PRIVATE);

		if (settings != null)
		{
			// valueOf throws IllegalArgumentException for an unknown stored name and never returns
			// null, so the fallbacks below run only when getSharedPreferences returns null.
			repeatMode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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

	/**
	 * Mirror of getRepeatMode for PLAYLIST_MODE, defaulting to SEQUENTIAL; the same valueOf rule
	 * applies.
	 */
	final PlaylistMode getShuffleMode()
	{
		PlaylistMode shuffleMode = null;

		final SharedPreferences settings = getSharedPreferences("com.ralreza.lagubatak.AudioActivity", MODE_PRIVATE);

		if (settings != null)
		{
			shuffleMode = PlaylistMode.valueOf(settings.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}

		if (shuffleMode == null)
		{
			if (playlist != null)
			{
				shuffleMode = playlist.getPlaylistMode();
			}
			else if (audioService != null)
			{
				shuffleMode = audioService.getPlaylistMode();
			}
			else
			{
				shuffleMode = PlaylistMode.SEQUENTIAL;
			}
		}

		return shuffleMode;
	}

	/**
	 * Records the first visible row and its top offset in pixels in the activity's own
	 * preferences. Example: row 12 first and scrolled 30 px above the top gives listIndex 12 and
	 * listTop -30, which updateListAdapter passes to setSelectionFromTop. With a playlist it also
	 * stores the player state name and current index.
	 */
	private void savePlaybackPosition()
	{
		final int pos = getListView().getFirstVisiblePosition();
		final View posView = getListView().getChildAt(0);
		final int top = (posView == null ? 0 : posView.getTop());
		final SharedPreferences settings = getPreferences(MODE_PRIVATE);

		if (settings != null)
		{
			final SharedPreferences.Editor editor = settings.edit();

			if (editor != null)
			{
				editor.putInt("listIndex", pos);
				editor.putInt("listTop", top);

				if (playlist != null)
				{
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}
	
	/**
	 * True only with a bound service whose playlist is the same playlist as the activity's; prev,
	 * next, the play and pause buttons and the seek bar use it to choose between the service and
	 * the local list.
	 */
	final boolean isPlayingCurrentPlaylist()
	{
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}
	
	/**
	 * Assumes a phone when no TelephonyManager is available; only PHONE_TYPE_NONE counts as no
	 * telephony.
	 */
	private boolean hasTelephony()
	{
		boolean telephony = true;
		final TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);

		if (tm != null)
		{
			if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
			{
				telephony = false;
			}
		}

		return telephony;
	}

	/**
	 * Chooses the share text in order: the service's now-playing text, skipped when it equals the
	 * no_track string, plus the item URI when shown; else the activity playlist's current item;
	 * else the theme title. Example: no service track and a current index of -1 give listening_to
	 * with the theme title. The result is a plain-text ACTION_SEND intent.
	 */
	private Intent buildShareIntent()
	{
		Intent intent;

		String shareText = "";

		if (audioService != null && audioService.hasCurrentTrack())
		{
			final String currentTrackTitle = audioService.getNowPlayingText();

			if (currentTrackTitle != null && currentTrackTitle.length() > 0 &&
					!currentTrackTitle.equals(getString(R.string.no_track)))
			{
				shareText = getString(R.string.listening_to, currentTrackTitle);
			}

			final AudioItem item = audioService.getCurrentItem();

			if (item != null && item.showsUri())
			{
				if (shareText.length() > 0)
				{
					shareText += " ";
				}

				shareText += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			shareText = getNowListeningText(playlist.getCurrentItem());
		}

		if (shareText.length() == 0)
		{
			shareText = getString(R.string.listening_to, UiHelper.getThemeTitle(Audio147725.this, themeId));
		}

		intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);

		return intent;
	}

	/**
	 * Before onCreateOptionsMenu has set refreshItem, the request is remembered in refreshPending
	 * and replayed there; the flag is also saved across recreation.
	 */
	private void showRefreshProgress()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		}
		else
		{
			refreshPending = true;
		}
	}
	
	/**
	 * Clears the pending flag too, so a spinner requested before the menu existed is not started
	 * later.
	 */
	final void hideRefreshProgress()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(null);
		}
		
		refreshPending = false;
	}
	
	/**
	 * Looks up the seek bar on every call, since onStop nulls it. It is enabled only while the
	 * service is on this activity's playlist; then max is the duration, progress the position, and
	 * -1 from either shows 0:00 as text. While playing, seekRunnable is posted one second ahead on
	 * the bar. A fresh change listener is set on each call, and the play and pause buttons follow
	 * the service.
	 */
	final void updateSeekBar()
	{
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		
		if (seekBar != null)
		{
			if (audioService != null && isPlayingCurrentPlaylist())
			{
				seekBar.setEnabled(true);
				
				if (audioService.hasCurrentTrack())
				{
					seekBar.setMax(audioService.getDuration());
					
					if (trackTitleView == null)
					{
						setTrackTitle(audioService.getNowPlayingText());
					}
					
					final int currentPosition = audioService.getPosition();
					
					if (currentPosition != -1)
					{
						seekBar.setProgress(currentPosition);
						setCurrentTimeText(TimeFormat.format(currentPosition));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					
					final int totalTime = audioService.getDuration();
					
					if (totalTime != -1)
					{
						setTotalTimeText(TimeFormat.format(totalTime));
					}
					else
					{
						setTotalTimeText("0:00");
					}
					
					if (audioService.isPlaying())
					{
						seekBar.postDelayed(seekRunnable, 1000);
					}
				}
				else
				{
					seekBar.setProgress(0);
				}
				
				seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else
			{
				seekBar.setEnabled(false);
			}
		}
	}
	
	Runnable seekRunnable = new SeekBarUpdater(this);
	
	/**
	 * The playlist is put into the manager's static slot before the SAVE intent is sent, so it is
	 * in place when the intent leaves.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent("com.ralreza.lagubatak.Audio147725.PlaylistManager.action.SAVE", null,
				Audio147725.this, Audio147725_PlaylistManager.class);
		intent.putExtra("com.ralreza.lagubatak.PlaylistManager.extra.FILENAME", "Audio147725_playlist.json");
		Audio147725_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(final View clicked)
	{
		if (clicked != null)
		{
			final int viewId = clicked.getId();
			RepeatMode repeatMode;
			
			// Play hands the activity's playlist to the service first and asks for its current
			// index, or 0 without a playlist.
			if (viewId == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					final Intent playIntent = new Intent(audioService.getPlayAction(),
							null, Audio147725.this, audioService.getClass());
					playIntent.putExtra("com.ralreza.lagubatak.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.ralreza.lagubatak.extra.PLAYER_TYPE", 0);
					startService(playIntent);
				}
			}
			else if (viewId == R.id.pause)
			{
				if (audioService != null)
				{
					final Intent pauseIntent = new Intent(audioService.getPauseAction(),
							null, Audio147725.this, audioService.getClass());
					startService(pauseIntent);
				}
			}
			else if (viewId == R.id.stop)
			{
				if (audioService != null)
				{
					final Intent stopIntent = new Intent(audioService.getStopAction(),
							null, Audio147725.this, audioService.getClass());
					startService(stopIntent);
				}
			}
			else if (viewId == R.id.prev)
			{
				// When the service is missing or on another playlist, prev and next only move this
				// list's cursor and redraw; nothing plays.
				if (isPlayingCurrentPlaylist())
				{
					final Intent prevIntent = new Intent(audioService.getPreviousAction(),
							null, Audio147725.this, audioService.getClass());
					startService(prevIntent);
				}
				else if (playlist != null)
				{
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(Audio147725.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}				
			}
			else if (viewId == R.id.next)
			{
				if (isPlayingCurrentPlaylist())
				{
					final Intent nextIntent = new Intent(audioService.getNextAction(),
							null, Audio147725.this, audioService.getClass());
					startService(nextIntent);
				}
				else if (playlist != null)
				{
					playlist.moveToNext(TrackAdvance.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(Audio147725.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.indicator_shuffle_box)
			{
				// Shuffle toggles; any mode that is not SEQUENTIAL switches to SEQUENTIAL.
				if (getShuffleMode() == PlaylistMode.SEQUENTIAL)
				{
					setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (viewId == R.id.indicator_repeat_box)
			{
				repeatMode = getRepeatMode();
				
				// Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
				switch (repeatMode)
				{
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
						
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
						
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
						
					default:
						break;
				}
			}
		}
	}
		
	/**
	 * The item id holds the adapter position given in onCreateContextMenu and the group id picks
	 * the action; listOffset is added to get the playlist index. Every listed group reports
	 * handled even when its feature switch is off or its preconditions fail, so only other groups
	 * reach super.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item)
	{
		boolean handled = false;
		final int listPosition = item.getItemId();
		
		if (listPosition != -1)
		{			
			switch (item.getGroupId())
			{
				case 1:
					if (ringtoneEnabled)
					{
						setRingtoneFromItem(listOffset + listPosition, RingtoneManager.TYPE_RINGTONE);
					}
					
					handled = true;
					break;
					
				case 2:
					if (notificationEnabled)
					{
						setRingtoneFromItem(listOffset + listPosition, RingtoneManager.TYPE_NOTIFICATION);
					}
					
					handled = true;
					break;
					
				case 3:
					if (alarmEnabled)
					{
						setRingtoneFromItem(listOffset + listPosition, RingtoneManager.TYPE_ALARM);
					}
					
					handled = true;
					break;
					
				case 4:
					Intent intent = null;
					
					if (shareEnabled)
					{
						if (playlist != null)
						{
							final AudioItem selItem = playlist.getItem(listOffset + listPosition);
						
							if (selItem != null)
							{
								String listeningToText = getNowListeningText(selItem);
								
								if (listeningToText.length() == 0)
								{
									listeningToText = getString(R.string.listening_to,
											UiHelper.getThemeTitle(Audio147725.this, themeId));
								}
								
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, listeningToText);
							}
							else
							{
								Toast.makeText(Audio147725.this, R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(Audio147725.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						
						if (intent != null)
						{
							startActivity(intent);
						}
					}
					
					handled = true;
					break;
					
				// Track info stores the item and shows dialog 3; the fetch starts in
				// onPrepareDialog for that dialog, not here.
				case 6: // Track info
					if (playlist != null)
					{
						final AudioItem selItem = playlist.getItem(listOffset + listPosition);
	
						if (selItem != null)
						{
							selItem.getType().isLiveStream();
							pendingItem = selItem;
							showDialog(3);
						}
					}
					
					handled = true;
					break;
					
				// Groups 11 and 12 download a downloadable, non-live item with and without
				// autoplay: directly through a bound cache service, or by starting it with a
				// DOWNLOAD intent when unbound.
				case 11:
					if (playlist != null)
					{
						final AudioItem selItem = playlist.getItem(listOffset + listPosition);
	
						if (selItem != null && (selItem.isDownloadable() &&
								!selItem.getType().isLiveStream()))
						{
							if (audioCacheService != null)
							{
								audioCacheService.download(selItem.getUri(), false, true);
							}
							else
							{
								Intent downloadIntent = new Intent("com.ralreza.lagubatak.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.ralreza.lagubatak.extra.FROM_URI", selItem.getUri());
								downloadIntent.putExtra("com.ralreza.lagubatak.extra.AUTOPLAY", true);
								startService(downloadIntent);
							}
						}
					}
					
					handled = true;
					break;
					
				case 12:
					if (playlist != null)
					{
						final AudioItem selItem = playlist.getItem(listOffset + listPosition);
	
						if (selItem != null && (selItem.isDownloadable() && !selItem.getType().isLiveStream()))
						{
							if (audioCacheService != null)
							{
								audioCacheService.download(selItem.getUri(), false, false);
							}
							else
							{
								Intent downloadIntent = new Intent("com.ralreza.lagubatak.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.ralreza.lagubatak.extra.FROM_URI", selItem.getUri());
								downloadIntent.putExtra("com.ralreza.lagubatak.extra.AUTOPLAY", false);
								startService(downloadIntent);
							}
						}
					}
					
					handled = true;
					break;
					
				// Cancelling needs a bound cache service; without one nothing happens.
				case 13:
					if (playlist != null && audioCacheService != null)
					{
						final AudioItem selItem = playlist.getItem(listOffset + listPosition);
	
						if (selItem != null)
						{
							audioCacheService.cancelDownload(selItem.getUri());
						}
					}
					
					handled = true;
					break;
					
				case 14:
					playTrack(listOffset + listPosition);
					handled = true;
					break;
					
				case 15:
					playTrack(listOffset + listPosition);
					handled = true;
					break;
					
				// Pause and stop apply only when the chosen row is the current track of the
				// playlist the service is playing.
				case 16:
					if (audioService != null && playlist != null)
					{
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listOffset + listPosition))
						{
							audioService.updatePlaylist();
							audioService.setAutoResume(false);
							startService(new Intent(audioService.getPauseAction(),
									null, Audio147725.this, audioService.getClass()));
						}
					}
					
					handled = true;
					break;
					
				case 17:
					if (audioService != null && playlist != null)
					{
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listOffset + listPosition))
						{
							audioService.updatePlaylist();
							audioService.setAutoResume(false);
							startService(new Intent(audioService.getStopAction(),
									null, Audio147725.this, audioService.getClass()));
						}
					}
					
					handled = true;
					break;
					
				// Restarting sets the saved position for the row's track key to 0, and for the
				// service's current track also the start position; the list is redrawn when
				// anything was reset.
				case 18:
					if (audioService != null && playlist != null)
					{
						boolean refresh = false;
						
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listOffset + listPosition))
						{
							audioService.updatePlaylist();
							audioService.setAutoResume(false);
							audioService.setStartPosition(0);
							
							if (audioCacheService != null)
							{
								audioCacheService.setSavedPosition(playlist.getTrackKey(listOffset + listPosition), 0);
							}
							
							refresh = true;
						}
						else if (audioCacheService != null)
						{
							audioCacheService.setSavedPosition(playlist.getTrackKey(listOffset + listPosition), 0);
							refresh = true;
						}
						
						if (refresh)
						{
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							
							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
					}
					
					handled = true;
					break;
					
				// Deleting a cached file uses the bound service, or a DELETE intent when unbound.
				case 19:
					if (playlist != null)
					{
						final AudioItem selItem = playlist.getItem(listOffset + listPosition);
	
						if (selItem != null)
						{
							if (audioCacheService != null)
							{
								audioCacheService.deleteCachedFile(selItem.getUri());
							}
							else
							{
								Intent deleteIntent = new Intent("com.ralreza.lagubatak.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra("com.ralreza.lagubatak.extra.FROM_URI", selItem.getUri());
								startService(deleteIntent);
							}
						}
					}
					
					handled = true;
					break;
			}
		}
		
		if (!handled)
		{
			handled = super.onContextItemSelected(item);
		}
		
		return handled;
	}
	
	/**
	 * The control stub is inflated into music_controls. setInflatedId(View.NO_ID) leaves the
	 * inflated view with the id from its own layout.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		final ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
		
		if (musicControls != null)
		{
			musicControls.setLayoutResource(R.layout.music_controls);
			musicControls.setInflatedId(View.NO_ID);
			final View musicControlsView = musicControls.inflate();
			
			if (musicControlsView == null)
			{
				musicControls.setVisibility(View.GONE);
			}
			else
			{
				final TextView title = (TextView)musicControlsView.findViewById(R.id.track_title);
				if (title != null)
				{
				// parseColor throws IllegalArgumentException on a bad string; it is caught so the
				// title keeps its layout colour.
				try
				{
				int colour = android.graphics.Color.parseColor("#bebebe");
				title.setTextColor(colour);
				}
				catch(IllegalArgumentException e)
				{
				//bad colour
				}
				}
			}
		}
		
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}
		
		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}
		
		final ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		
		if (prevButton != null)
		{
			prevButton.setOnClickListener(this);
		}
		
		final ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		
		if (nextButton != null)
		{
			nextButton.setOnClickListener(this);
		}
		
		final View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		
		if (shuffleBox != null)
		{
			shuffleBox.setOnClickListener(this);
		}
		
		final View repeatBox = findViewById(R.id.indicator_repeat_box);
		
		if (repeatBox != null)
		{
			repeatBox.setOnClickListener(this);
		}
		
		// The theme id is read only once per instance.
		if (themeId == -1)
		{
			themeId = UiHelper.getThemeId(Audio147725.this);
		}
		
		final ActionBar actionBar = getSupportActionBar();
		
		if (actionBar != null)
		{
			int style = sThemeHelper.getActionBarStyle(Audio147725.this, "list");
			UiHelper.setupActionBar(actionBar, false, style);
			UiHelper.applyActionBarTheme(Audio147725.this, actionBar, themeId);
		}
		
		final ListView listView = getListView();
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);

		if (backgroundImage != null)
		{
			ImageLoader.loadBackground(backgroundImage, getResources(), R.drawable.audio147725_background_image);
		}

		final View frosting = findViewById(R.id.background_frosting);

		if (frosting != null)
		{
			frosting.setBackgroundColor(0x7f333333);
		}
		
		boolean startedTrackInfoTask = false;
		
		// Restores every field written by onSaveInstanceState except listState; a pending item
		// means a track info fetch was under way.
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			
			if (pendingItem != null)
			{
				startedTrackInfoTask = true;
			}
			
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
				setTrackTitle(statusText);
			}
			
			refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		needsSync = false;
		
		// When the manager is not already loading, an expandable playlist is loaded from its saved
		// JSON with a max age of 86400000 ms (one day), or 0 when track info was on screen or
		// being fetched. A fixed playlist is built straight from the resource arrays and shown at
		// once.
		if (!Audio147725_PlaylistManager.isLoading(this))
		{
			playlistExpandable = Playlist.isExpandable(Audio147725.this, R.array.Audio147725_track_types, R.array.Audio147725_track_files);
			
			if (playlistExpandable)
			{
				refreshNeeded = true;
				long maxAge = 86400000;
				
				if (showingTrackInfo || startedTrackInfoTask)
				{
					maxAge = 0;
				}
				
				loadPlaylist(maxAge);
			}
			else
			{
				playlist = new PlaylistBuilder(Audio147725.this).setFolder("Audio147725/playlist_612450_450419_147725").
				setTracks(Audio147725.this, R.array.Audio147725_track_files, R.array.Audio147725_track_titles, R.array.Audio147725_track_descriptions,
				R.array.Audio147725_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getShuffleMode()).
				setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				updateListAdapter(listView);
			}
		}
		else
		{
			// While the manager is still working, only a fresh start recomputes expandability; a
			// recreated activity keeps its saved flags. The spinner is shown if expansion is
			// running.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(Audio147725.this, R.array.Audio147725_track_types, R.array.Audio147725_track_files);
				refreshNeeded = playlistExpandable;
			}
			
			if (Audio147725_PlaylistManager.isExpanding(Audio147725.this))
			{
				showRefreshProgress();
			}
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		StartupHelper.onCreate(this);
		
		// The display rotation replaces the -1 initial value when a display is available.
		final Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		
		if (display != null)
		{
			rotation = display.getRotation();
		}
	}

	/**
	 * menuInfo is cast to AdapterContextMenuInfo, so the menu suits only the registered list view.
	 * Each entry's id is the adapter position and its group the action, matching
	 * onContextItemSelected; the ringtone entry also needs telephony. Rows outside the playlist
	 * get no entries.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		final AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo)menuInfo;
		
		final int position = listOffset + acmi.position;

		if (playlist != null && playlist.isValidIndex(position))
		{
			final AudioItem item = playlist.getItem(position);
			
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, acmi.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			if (ringtoneEnabled && hasTelephony())
			{
				menu.add(1, acmi.position, 0, R.string.audio_context_menu_ringtone);
			}
			
			if (notificationEnabled)
			{
				menu.add(2, acmi.position, 0, R.string.audio_context_menu_notification_sound);
			}
			
			if (alarmEnabled)
			{
				menu.add(3, acmi.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			
			if (shareEnabled)
			{
				menu.add(4, acmi.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Dialog 2 keeps its inflated view in trackInfoView so onPrepareDialog and onSaveInstanceState
	 * can reach its fields and scroll view; dialog 3 is the indeterminate progress shown while
	 * track info loads.
	 */
	@Override
	protected Dialog onCreateDialog(final int id)
	{
		Dialog dialog;
		
		switch (id)
		{
			case 0:
				dialog = AboutDialogs.buildAboutDialog(this);
				break;
				
			case 2:
				trackInfoView = LayoutInflater.from(Audio147725.this).inflate(R.layout.audio_track_info, null);
				
				dialog = new AlertDialog.Builder(Audio147725.this).
					setTitle(R.string.track_info_dialog_title).
					setView(trackInfoView).
					setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this)).
					setOnCancelListener(new TrackInfoCancelListener(this)).create();
				break;
				
			case 3:
				final ProgressDialog progressDialog = new ProgressDialog(Audio147725.this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new TrackInfoProgressCancelListener(this));
				break;
				
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		
		return dialog;
	}
	
	/**
	 * Inflates the list menu, then the default menu. The refresh item is kept only when
	 * refreshNeeded is set, and a spinner requested earlier is started now.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (shareMenuEnabled)
		{
			MenuItem item = menu.findItem(R.id.share);
			
			if (item != null)
			{
				// The share intent is built when the menu is created, and renewed by setTrackTitle.
				shareProvider = (ShareActionProvider)item.getActionProvider();
				
				if (shareProvider != null)
				{
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(buildShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		if (refreshNeeded)
		{
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshPending)
			{
				showRefreshProgress();
			}
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels any metadata fetch, drops the pending item and service reference, and clears the
	 * background image's drawables so the view no longer holds them.
	 */
	@Override
	protected void onDestroy()
	{
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		
		if (metadataTask != null)
		{
			metadataTask.cancel(true);
			metadataTask = null;
		}
		
		pendingItem = null;
		audioService = null;
		
		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Added to adapter positions to get playlist indexes in list clicks and context menus.
	 */
	private int listOffset;
	
	/**
	 * Negative indexes are ignored; any other starts that track.
	 */
	@Override
	protected void onListItemClick(final ListView listView, final View selectedView, final int itemIndex, final long id)
	{
		final int index = listOffset + itemIndex;
		
		if (index >= 0)
		{
			playTrack(index);
		}
		
		super.onListItemClick(listView, selectedView, itemIndex, id);
	}
	
	/**
	 * Stop, refresh, share and goto_current_track return at once. Shuffle cases break instead, so
	 * after the change the item still goes to UiHelper.handleMenuItem and super. Repeat choices
	 * apply only with a playlist and otherwise fall through the same way.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.stop:
				if (audioService != null)
				{
					final Intent intent = new Intent(audioService.getStopAction(),
							null, Audio147725.this, audioService.getClass());
					startService(intent);
				}
				
				return true;
				
			case R.id.refresh:
				// The scroll position is saved before expanding so it can be restored on the
				// rebuilt list.
				savePlaybackPosition();
				expandPlaylist();
				return true;
				
			case R.id.share:
				startActivity(buildShareIntent());
				return true;
				
			case R.id.shuffle_mode_on:
				setShuffleMode(PlaylistMode.SHUFFLE, null);
				break;
				
			case R.id.shuffle_mode_off:
				setShuffleMode(PlaylistMode.SEQUENTIAL, null);
				break;
				
			case R.id.repeat_mode_off:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					return true;
				}
				
				break;
				
			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					return true;
				}
				
				break;
				
			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					return true;
				}
				
				break;
				
			case R.id.goto_current_track:
				Toast.makeText(Audio147725.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				return true;
		}
		
		return UiHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	/**
	 * Saves scroll and playback position each time the activity leaves the foreground.
	 */
	@Override
	protected void onPause()
	{
		ActivityTracker.onPause(this);
		super.onPause();
		savePlaybackPosition();
		paused = false;
	}
	
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		
		// Dialog 2 is filled only while showingTrackInfo is set and the view exists. Each section
		// follows one rule: non-empty text shows its heading, rule line and text, otherwise all
		// three are hidden; the title instead falls back to track_has_no_title.
		if (id == 2)
		{
			if (showingTrackInfo && trackInfoView != null)
			{
				final TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
				
				if (titleView != null)
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
					{
						titleView.setText(trackInfoTitle);
					}
					else
					{
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				final View artistLine = trackInfoView.findViewById(R.id.artist_line);
				final TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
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
				
				final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				final View albumLine = trackInfoView.findViewById(R.id.album_line);
				final TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
				
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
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
				
				final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				final View yearLine = trackInfoView.findViewById(R.id.year_line);
				final TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
				
				if (trackInfoYear != null && trackInfoYear.length() > 0)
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
				
				final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				final TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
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
				
				final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				final TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
				
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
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
						
						// The saved scroll is restored only when a description is present, posted
						// to the scroll view rather than applied now.
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						
						if (scrollView != null)
						{
							scrollView.post(new ScrollRestoreRunnable(this, scrollView));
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
		}
		else if (id == 3)
		{
			// Dialog 3 starts the fetch for pendingItem; each path stores its task in metadataTask
			// so onDestroy can cancel it.
			final AudioItem item = pendingItem;
			
			if (item != null)
			{
				if (item.getType().isLiveStream())
				{
					// A stream URI recorded in lastBadHtml is not fetched again; empty stream data
					// is posted instead, giving a title-only dialog.
					if (hasNewHtml(item.getUri()))
					{
						pendingItem = item;
						
						final StreamMetadataCallback callback = new StreamMetadataCallback(this, item);
						final StreamMetadataTask task = new StreamMetadataTask(callback);
						metadataTask = task;
						
						task.execute(item.getUri());
					}
					else
					{
						postTrackInfo(item, StreamData.empty());
					}
				}
				else
				{
					pendingItem = item;
					
					final TrackMetadataCallback callback = new TrackMetadataCallback(this, item);
					
					// Asset items are opened under the playlist folder, or the folder derived from
					// the fixed path when there is no playlist. Example: folder "F" and file
					// "a.mp3" open "F/a.mp3"; an empty folder opens "a.mp3".
					if (item.isAsset())
					{
						final MetadataLoadTask task = new MetadataLoadTask(callback);
						metadataTask = task;
						
						try
						{
							final String itemFilename = item.getUri();
							final String folderName = (playlist != null) ? playlist.getFolder() : Playlist.folderOf("Audio147725/playlist_612450_450419_147725");
							final StringBuilder enclosedBy = new StringBuilder();
							
							if (folderName != null && !"".equals(folderName))
							{
								enclosedBy.append(folderName);
								enclosedBy.append("/");
							}
							
							enclosedBy.append(itemFilename);
							final AssetFileDescriptor fd = getAssets().openFd(enclosedBy.toString());
							task.execute(fd);
						}
						catch (IOException ioe)
						{
							// If the asset cannot be opened, the fetch state is cleared and a
							// ShowItemInfoRunnable for the item is posted instead.
							ioe.printStackTrace();
							metadataTask = null;
							pendingItem = null;
							
							if (handler != null)
							{
								handler.post(new ShowItemInfoRunnable(this, item));
							}
						}
					}
					else
					{
						final RemoteMetadataTask task = new RemoteMetadataTask(callback);
						metadataTask = task;
						task.execute(item.getUri());
					}
				}
			}
			else
			{
				if (handler != null)
				{
					// With no pending item, a MissingTrackRunnable is posted.
					handler.post(new MissingTrackRunnable(this));
				}
			}
		}
	}
	
	/**
	 * Ticks the shuffle and repeat submenu entries that match the stored modes before each menu
	 * display.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu)
	{
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		final MenuItem finalItem;
		SubMenu menuToCheck;
		
		if (item != null)
		{
			menuToCheck = item.getSubMenu();
			
			if (menuToCheck != null)
			{
				finalItem = menuToCheck.findItem(getShuffleMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				
				if (finalItem != null)
				{
					finalItem.setChecked(true);
				}
			}
		}
		
		item = menu.findItem(R.id.repeat_mode);
		
		if (item != null)
		{
			menuToCheck = item.getSubMenu();
			
			if (menuToCheck != null)
			{
				RepeatMode mode = getRepeatMode();
				
				switch (mode)
				{
					case ALL_TRACKS:
						item = menuToCheck.findItem(R.id.repeat_mode_all);
						break;
						
					case ONE_TRACK:
						item = menuToCheck.findItem(R.id.repeat_mode_single);
						break;
						
					case OFF:
						item = menuToCheck.findItem(R.id.repeat_mode_off);
						break;
						
					default:
						item = menuToCheck.findItem(R.id.repeat_mode_off);
						break;
				}
				
				if (item != null)
				{
					item.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * For an expandable playlist, resumes from the manager's saved status: EXPANDED re-runs the
	 * expansion, SAVED reloads the JSON with a one-day max age, and any other status does nothing.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		if (playlistExpandable)
		{
			ActivityTracker.onRestart();
			final PlaylistStatus savedStatus = Audio147725_PlaylistManager.readStatus(Audio147725.this);
			
			if (savedStatus == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (savedStatus == PlaylistStatus.SAVED)
			{
				loadPlaylist(86400000);
			}
		}
	}
		
	/**
	 * Only the list state is read here; it is applied in onResume, after onCreate has set the
	 * adapter.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		ActivityTracker.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		paused = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Binds the audio service unless a bind is already requested, using a START intent with player
	 * type 0, and binds the cache service, recording whether bindService accepted. Each receiver
	 * is registered only when its field is null, and onStop reverses all of this, keeping starts
	 * and stops balanced. Ends by refreshing the seek bar from any service already connected.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		ActivityTracker.onStart(this);
		UiHelper.updateActionBar(getSupportActionBar(), themeId);
		
		playerType = PodcastPreferences.getPlayerType(this);
		
		if (!bound && !bindRequested)
		{
			bindRequested = true;
			final Intent playIntent = new Intent("com.ralreza.lagubatak.audio.action.START", null, Audio147725.this,
					AudioService.class);
			playIntent.putExtra("com.ralreza.lagubatak.extra.PLAYER_TYPE", 0);
			bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (!cacheServiceBound)
		{
			cacheServiceBound = bindService(new Intent("com.ralreza.lagubatak.AudioCache.action.START", null, Audio147725.this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (audioServiceReceiver == null)
		{
			final IntentFilter filter = new IntentFilter("com.ralreza.lagubatak.broadcast.STATE_CHANGED");
			filter.addAction("com.ralreza.lagubatak.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.ralreza.lagubatak.broadcast.POSITION_CHANGED");
			filter.addAction("com.ralreza.lagubatak.broadcast.TRACK_CHANGED");
			filter.addAction("com.ralreza.lagubatak.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio147725AudioServiceReceiver(Audio147725.this);
			
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (ringtoneReceiver == null)
		{
			final IntentFilter filter = new IntentFilter("com.ralreza.lagubatak.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ralreza.lagubatak.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio147725SetRingtoneReceiver(Audio147725.this);
			
			if (ringtoneReceiver != null)
			{
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		
		if (playlistManagerReceiver == null)
		{
			final IntentFilter filter = new IntentFilter("com.ralreza.lagubatak.Audio147725.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.ralreza.lagubatak.Audio147725.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.ralreza.lagubatak.Audio147725.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.ralreza.lagubatak.Audio147725.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.ralreza.lagubatak.Audio147725.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio147725PlaylistManagerReceiver(Audio147725.this);
			
			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		updateSeekBar();
	}
	
	@Override
	protected void onStop()
	{
		// Saves an expandable playlist unless the manager is already saving, then unbinds both
		// services and unregisters the receivers.
		super.onStop();
		
		if (playlistExpandable)
		{
			if (!Audio147725_PlaylistManager.isSaving(this))
			{
				savePlaylist();
			}
		}
		
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		// bindRequested counts too: bindService was called, so unbindService is needed even if the
		// connection never reported in.
		if (bound || bindRequested)
		{
			unbindService(audioServiceConnection);
			bound = false;
			bindRequested = false;
		}
		
		if (cacheServiceBound)
		{
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			audioCacheService = null;
		}
		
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

		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		// Cached views are dropped so the next start looks them up again, and the spinner flag is
		// cleared.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
	}
}
