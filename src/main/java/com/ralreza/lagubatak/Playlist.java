/*
 * Holds one screen's tracks in a mutable list whose order is the play order, with a cursor into it
 * and the modes that move that cursor. PlaylistBuilder or PlaylistExpander construct it,
 * PlaylistAdapter draws it row by row, and PlaylistStore round-trips it through toJson and
 * fromJson. Shuffling reorders the list in place, while each AudioItem's position remembers the
 * original order, which BY_POSITION sorts back. Navigation changes only currentIndex. The list
 * given to the constructor is kept, not copied, so reordering here also reorders the caller's
 * list.
 */
package com.ralreza.lagubatak;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The tracks of one screen in play order, with the current index (-1 = none), the playlist and
 * repeat modes and the player state. The id is the string given to PlaylistBuilder.setFolder,
 * e.g. "Audio147541/playlist_612450_450419_147541"; asset tracks live in the folder named by its
 * part before "/". Each track keeps its position in the original order, so SEQUENTIAL can undo a
 * shuffle.
 */
public class Playlist {

	/**
	 * Shared result for getCategories and getTags; a zero-length array has no elements for a
	 * caller to change.
	 */
	private static final String[] NO_LABELS = new String[0];

	private final String id;
	private final String name;
	private final String description;
	private final List<AudioItem> items;
	/**
	 * -1 means no track is current; setCurrentIndex does no range check, so any out-of-range value
	 * makes getCurrentItem return null.
	 */
	private int currentIndex = -1;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	/**
	 * Neither written by toJson nor compared by contentEquals, so a playlist from fromJson always
	 * starts Stopped.
	 */
	private PlayerState playerState = PlayerState.Stopped;

	/** items in play order, each holding its position in the original order. */
	Playlist(String id, String name, String description, List<AudioItem> items) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.items = items;
	}

	/**
	 * True when any word of the types array is "playlist"; such a playlist needs the manager to
	 * expand it. The type words alone decide, so filesRes is not read.
	 */
	static boolean isExpandable(Context context, int typesRes, int filesRes) {
		// Returns at the first word that maps to PLAYLIST, without reading the rest of the array.
		for (String word : context.getResources().getStringArray(typesRes)) {
			if (TrackType.fromWord(word) == TrackType.PLAYLIST) {
				return true;
			}
		}
		return false;
	}

	/** contentEquals keeps no state between calls, so there is nothing to reset. */
	static void prepareCompare() {
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	/** The asset folder, so a local track is at getFolder() + "/" + uri. */
	public String getFolder() {
		return folderOf(id);
	}

	/** The part of a playlist id before "/", e.g. "Audio147541". */
	static String folderOf(String id) {
		int slash = id.indexOf('/');
		// An id with no slash is its own folder, e.g. "Audio147541" stays "Audio147541".
		return (slash != -1) ? id.substring(0, slash) : id;
	}

	/** The playlists of this app carry no categories. */
	String[] getCategories() {
		return NO_LABELS;
	}

	/** The tracks in their original order. */
	List<AudioItem> getTracks() {
		// Sorts a copy, so the play order of a shuffled playlist is left as it is.
		List<AudioItem> tracks = new ArrayList<AudioItem>(items);
		Collections.sort(tracks, BY_POSITION);
		return tracks;
	}

	/** The playlists of this app carry no tags. */
	String[] getTags() {
		return NO_LABELS;
	}

	public int size() {
		return items.size();
	}

	public boolean isValidIndex(int index) {
		return (index >= 0) && (index < items.size());
	}

	/** The track at a play-order index, or null when out of range. */
	public AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	/** The cache key of the track at index, or null when out of range. */
	public String getTrackKey(int index) {
		AudioItem item = getItem(index);
		return (item != null) ? item.getId() : null;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int index) {
		currentIndex = index;
	}

	public boolean isCurrentIndex(int index) {
		// The -1 guard keeps index -1 from matching while no track is current.
		return (index != -1) && (index == currentIndex);
	}

	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	/** Index of the first track matching item (same URI, title and type), or -1. */
	public int indexOf(AudioItem item) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).matches(item)) {
				return i;
			}
		}
		return -1;
	}

	public int indexOfUri(String uri) {
		for (int i = 0; i < items.size(); i++) {
			// First match in play order; a later duplicate URI is never returned, and a null uri
			// matches nothing.
			if (items.get(i).getUri().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	public PlayerState getPlayerState() {
		return playerState;
	}

	public void setPlayerState(PlayerState state) {
		playerState = state;
	}

	public PlaylistMode getPlaylistMode() {
		return playlistMode;
	}

	/**
	 * Switching to SHUFFLE shuffles; switching to SEQUENTIAL restores the original order. Either
	 * way the current track stays current.
	 */
	public void setPlaylistMode(PlaylistMode mode) {
		// Returning on the same mode means setting SHUFFLE twice does not reshuffle.
		if (mode == playlistMode) {
			return;
		}
		playlistMode = mode;
		if (mode == PlaylistMode.SHUFFLE) {
			shuffle();
		} else {
			// The current track is taken before sorting so that its new index can be looked up
			// afterwards.
			AudioItem current = getCurrentItem();
			Collections.sort(items, BY_POSITION);
			if (current != null) {
				// For example, a track with original position 0 that sat at play index 3 brings
				// the cursor back to 0.
				currentIndex = items.indexOf(current);
			}
		}
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode mode) {
		repeatMode = mode;
	}

	/** A new random order; the current track stays current, at its index. */
	public void shuffle() {
		AudioItem current = getCurrentItem();
		// With currentIndex -1 there is no current track, so the shuffle alone decides the order.
		Collections.shuffle(items);
		if (current != null) {
			// Swaps the current track back into the cursor's slot; e.g. current at 2 shuffled to
			// 5: items 5 and 2 trade places and index 2 still holds it.
			Collections.swap(items, items.indexOf(current), currentIndex);
		}
	}

	/**
	 * MANUAL always moves on, wrapping at the end. AUTOMATIC (a track ended) stays on the track with
	 * ONE_TRACK, wraps with ALL_TRACKS, and with OFF stops at the last track and returns false.
	 */
	public boolean moveToNext(TrackAdvance advance) {
		// With no tracks there is nothing to move to, and the modulo below would divide by zero.
		if (items.isEmpty()) {
			return false;
		}
		if (advance == TrackAdvance.AUTOMATIC) {
			// ONE_TRACK replays only when a track is current; from -1 it falls through and starts
			// at index 0.
			if ((repeatMode == RepeatMode.ONE_TRACK) && (currentIndex != -1)) {
				return true;
			}
			if ((repeatMode == RepeatMode.OFF) && (currentIndex == items.size() - 1)) {
				return false;
			}
		}
		// Wraps the index; with 4 tracks, 3 becomes 0, and -1 becomes 0.
		currentIndex = (currentIndex + 1) % items.size();
		return true;
	}

	/** Back one track; the first wraps to the last only with ALL_TRACKS. False when it stayed. */
	public boolean moveToPrevious() {
		if (currentIndex > 0) {
			currentIndex--;
			return true;
		}
		// A single track never wraps to itself; -1 or an empty list also returns false.
		if ((currentIndex == 0) && (repeatMode == RepeatMode.ALL_TRACKS) && (items.size() > 1)) {
			currentIndex = items.size() - 1;
			return true;
		}
		return false;
	}

	/** Same id, i.e. the same screen's playlist; other may be null. */
	public boolean isSamePlaylist(Playlist other) {
		// TextUtils.equals treats two null ids as equal.
		return (other != null) && TextUtils.equals(id, other.id);
	}

	/** The same URIs in the same order. */
	public boolean hasSameOrder(Playlist other) {
		if ((other == null) || (other.items.size() != items.size())) {
			return false;
		}
		for (int i = 0; i < items.size(); i++) {
			if (!items.get(i).getUri().equals(other.items.get(i).getUri())) {
				return false;
			}
		}
		return true;
	}

	/** Same id, tracks, order, current index and modes. */
	public boolean contentEquals(Object other) {
		if (!(other instanceof Playlist)) {
			return false;
		}
		Playlist p = (Playlist) other;
		// hasSameOrder has already checked that both sizes are equal, so p.items.get(i) below
		// stays in range.
		if (!isSamePlaylist(p) || !hasSameOrder(p) || (currentIndex != p.currentIndex)
				|| (playlistMode != p.playlistMode) || (repeatMode != p.repeatMode)) {
			return false;
		}
		for (int i = 0; i < items.size(); i++) {
			AudioItem item = items.get(i), otherItem = p.items.get(i);
			// Original positions count too: two playlists in the same play order but from
			// different original orders are not equal.
			if (!item.matches(otherItem) || (item.getPosition() != otherItem.getPosition())) {
				return false;
			}
		}
		return true;
	}

	/** The playlist as PlaylistStore saves it; tracks in play order. */
	JSONObject toJson() throws JSONException {
		// Each track keeps its position beside the play order, so fromJson can restore both
		// orders; the player state is not written.
		JSONArray tracks = new JSONArray();
		for (AudioItem item : items) {
			tracks.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
					.put("description", item.getDescription()).put("type", item.getType().name())
					.put("position", item.getPosition()));
		}
		return new JSONObject().put("id", id).put("name", name).put("description", description)
				.put("currentIndex", currentIndex).put("playlistMode", playlistMode.name())
				.put("repeatMode", repeatMode.name()).put("tracks", tracks);
	}

	static Playlist fromJson(JSONObject json) throws JSONException {
		JSONArray tracks = json.getJSONArray("tracks");
		List<AudioItem> items = new ArrayList<AudioItem>();
		for (int i = 0; i < tracks.length(); i++) {
			JSONObject track = tracks.getJSONObject(i);
			// JSONObject.put with a null description drops the key, and optString with a null
			// fallback reads that back as null.
			items.add(new AudioItem(track.getString("uri"), track.getString("title"),
					track.optString("description", null), TrackType.valueOf(track.getString("type")),
					track.getInt("position")));
		}
		Playlist playlist = new Playlist(json.getString("id"), json.getString("name"),
				json.optString("description", null), items);
		// The fields are set directly instead of through setPlaylistMode, so a saved SHUFFLE order
		// is kept as stored rather than shuffled again.
		playlist.currentIndex = json.getInt("currentIndex");
		playlist.playlistMode = PlaylistMode.valueOf(json.getString("playlistMode"));
		playlist.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
		return playlist;
	}

	/**
	 * Ascending original position; e.g. positions 3 and 1 compare as 2, so position 1 sorts first.
	 */
	private static final Comparator<AudioItem> BY_POSITION = new Comparator<AudioItem>() {
		@Override
		public int compare(AudioItem a, AudioItem b) {
			return a.getPosition() - b.getPosition();
		}
	};
}
