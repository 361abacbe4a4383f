/*
 * Background service that loads a saved playlist, expands the current playlist with tracks from
 * four string-array resources, and saves it, broadcasting each outcome. The working playlist lives
 * in the static currentPlaylist: LOAD and EXPAND replace it before broadcasting, SAVE and EXPAND
 * read it, and receivers fetch it through getCurrentPlaylist. Every step goes through setStatus,
 * and broadcastError copies the current status into its ERROR intent, so the status is always set
 * first. A CANCEL sets a flag and cancels the running store and expander.
 */
package com.ralreza.lagubatak;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs LOAD, EXPAND and SAVE intents one at a time on the IntentService worker thread, while
 * CANCEL is acted on in onStartCommand on the main thread. The status is kept in SharedPreferences
 * so other components can read it through the static helpers.
 */
public class Audio147541_PlaylistManager extends IntentService {
    /**
     * Written on the worker thread and read in onDestroy on the main thread, hence volatile; the
     * same holds for store, expander and cancelled.
     */
    private volatile PlaylistStatus status;
    /**
     * Static and shared by every instance of this service; a successful LOAD or EXPAND replaces
     * it.
     */
    private static Playlist currentPlaylist;
    /**
     * Replaced by each load and save and kept afterwards, so onDestroy and a CANCEL reach the most
     * recent store.
     */
    private volatile PlaylistStore store;
    /**
     * Created per EXPAND and kept after it ends. The LOAD cancel check also looks at it, so a
     * cancelled expansion makes a later LOAD on the same instance report CANCELLED_LOADING.
     */
    private volatile PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent in onStartCommand.
     */
    private volatile boolean cancelled;

    /**
     * status starts as UNKNOWN in memory only. The stored value that readStatus returns keeps
     * whatever was written earlier until the first setStatus.
     */
    public Audio147541_PlaylistManager() {
        super("Audio147541_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Receivers call this after LOADED or EXPANDED, since those intents carry no playlist.
     */
    static Playlist getCurrentPlaylist() { return Audio147541_PlaylistManager.currentPlaylist; }
    /**
     * Returns null when the file is missing, unreadable, stale, cancelled or failed. A cancelled
     * or failed store leaves the status at whatever the caller set before.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMS) {
        Playlist retVal = null;
        // Assigned to the field before loading, so a CANCEL on the main thread can mark this store
        // cancelled while load runs.
        store = new PlaylistStore();
        if (store != null) {
            try {
                // Taken before the load, so the age check does not count the time the load itself
                // takes.
                long now = System.currentTimeMillis();
                store.load(this, filename);
                // onHandleIntent checks the store's cancel flag afterwards, so a cancelled load is
                // reported as CANCELLED_LOADING rather than NOT_LOADED.
                if (!store.isCancelled() && !store.hasFailed()) {
                    long staleness = now - store.timestamp;
                    // A maxAgeMS of zero or less turns the age check off, and a timestamp in the
                    // future also counts as stale. With the default of 86400000 ms, a file saved
                    // 90000000 ms ago is stale and null is returned.
                    if (maxAgeMS > 0 &&
                        (staleness < 0 || staleness > maxAgeMS)) {
                        //Stale cache.
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // FRESH is set after readPlaylist returns. If readPlaylist returns null,
                        // the status stays FRESH and the caller broadcasts NOT_LOADED with status
                        // FRESH.
                        retVal = store.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fex) {
                // Must stay before the IOException catch; Java rejects a subclass catch placed
                // after its superclass.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException iex) {
                iex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return retVal;
    }
    /**
     * Reads the persisted status rather than the instance field, so any context can call it. With
     * no stored value the result is UNKNOWN. A stored name that matches no PlaylistStatus constant
     * makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // The same private preferences file and STATUS key that setStatus writes.
        final SharedPreferences pref = context.getSharedPreferences("com.ralreza.lagubatak.Audio147541.PlaylistManager", MODE_PRIVATE);
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // contains is checked first, so a missing key yields UNKNOWN without going through
        // valueOf.
        if (pref != null && pref.contains("STATUS")) {
            status = PlaylistStatus.valueOf(pref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }
    /**
     * Sets the playlist that the next SAVE or EXPAND works on; nothing is broadcast.
     */
    static void setPlaylist(Playlist playlist) { Audio147541_PlaylistManager.currentPlaylist = playlist; }
    /**
     * A null playlist or a null or empty filename gives ERROR_SAVING and an error broadcast
     * instead of a save.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null ||
            filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // Set here even when ACTION_SAVE already set it, because EXPAND calls this method
            // right after setting EXPANDED.
            setStatus(PlaylistStatus.SAVING);
            // A CANCEL in onStartCommand still marks this store cancelled, whereas onDestroy
            // leaves it alone while the status is SAVING.
            store = new PlaylistStore(playlist);
            if (store != null) {
                try {
                    // An IOException from save ends in the catch with ERROR_SAVING. Success
                    // broadcasts PLAYLIST_SAVED with the filename.
                    store.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    //Broadcast result.
                    final Intent intent = new Intent();
                    intent.setAction(BCAST_PLAYLIST_SAVED);

                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(intent);
                } catch (IOException iex) {
                    iex.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }
    /**
     * The field is set before the write because broadcastError reads it, so callers call this
     * before broadcastError.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;

        // The preferences are written after the field, so a failed edit still leaves the in-memory
        // status updated.
        final SharedPreferences pref = getSharedPreferences("com.ralreza.lagubatak.Audio147541.PlaylistManager", MODE_PRIVATE);
        if (pref != null) {
            final SharedPreferences.Editor ed = pref.edit();
            if (ed != null) {
                ed.putString("STATUS", newStatus.name());
                // commit writes synchronously, so a readStatus call made after this returns sees
                // the new value.
                ed.commit();
            }
        }
    }
    /**
     * The single ERROR broadcast for every failure and cancellation. Receivers tell the cases
     * apart by STATUS, and the filename and playlist id are added only when known.
     */
    private void broadcastError(String filename, String playlist_id) {
        final Intent intent = new Intent();
        intent.setAction(BCAST_ACTION_ERROR);

        intent.addCategory(Intent.CATEGORY_DEFAULT);
        //val of status always has to be set, generically.
        intent.putExtra(EXTRA_STATUS, status.name());

        //Optional sent values.
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlist_id != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
        }

        sendBroadcast(intent);
    }
    /**
     * Reads the stored status, so from another component it reflects this service's last
     * setStatus.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }
    /**
     * EXPANDING makes both isLoading and isSaving return true.
     */
    static boolean isLoading(ContextWrapper context) {
        final PlaylistStatus s = readStatus(context);
        return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
    }
    static boolean isSaving(ContextWrapper context) {
        final PlaylistStatus s = readStatus(context);
        return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
    }

    /**
     * These extra keys carry no per-class prefix, while the action and broadcast names below do.
     */
    public static final String EXTRA_PLAYLIST_ID =
            "com.ralreza.lagubatak.PlaylistManager.extra.PLAYLIST_ID";

    //To be able to reflect cause of playlisting not being expanded, may be used to
    //return the current value of status.
    public static final String EXTRA_STATUS =
            "com.ralreza.lagubatak.PlaylistManager.extra.STATUS";


    //Broadcast extra params:
    public static final String EXTRA_FILENAME =
            "com.ralreza.lagubatak.PlaylistManager.extra.FILENAME";

    /**
     * Audio147541PlaylistManagerReceiver matches these actions by literal strings, so a change
     * here must also be made there.
     */
    public static final String BCAST_PLAYLIST_LOADED = "com.ralreza.lagubatak.Audio147541.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BCAST_PLAYLIST_SAVED = "com.ralreza.lagubatak.Audio147541.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BCAST_PLAYLIST_EXPANDED = "com.ralreza.lagubatak.Audio147541.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BCAST_ACTION_ERROR = "com.ralreza.lagubatak.Audio147541.PlaylistManager.broadcast.ERROR";
    public static final String BCAST_PLAYLIST_NOT_LOADED = "com.ralreza.lagubatak.Audio147541.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";


    /**
     * An action other than these four passes every test in onHandleIntent and does nothing.
     */
    public static final String ACTION_LOAD = "com.ralreza.lagubatak.Audio147541.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.ralreza.lagubatak.Audio147541.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.ralreza.lagubatak.Audio147541.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.ralreza.lagubatak.Audio147541.PlaylistManager.action.CANCEL";

    //Action extra parameters:
    public static final String EXTRA_FILES_RES_ID =
            "com.ralreza.lagubatak.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
            "com.ralreza.lagubatak.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.ralreza.lagubatak.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.ralreza.lagubatak.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.ralreza.lagubatak.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Read with getLongExtra, so an int extra under this key is not found and the 24-hour default
     * applies.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.ralreza.lagubatak.PlaylistManager.extra.MAX_AGE_MILLISECS";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        //Cancel a running store operation unless a save is in progress,
        //and cancel any running expansion.
        if (status != PlaylistStatus.SAVING) {
            // Skipped while the status is SAVING, so a save in progress is not marked cancelled
            // when the service is destroyed.
            if (store != null &&
                (store.isLoading() || store.isSaving())) {

                store.state = StoreState.CANCELLED;
            }
        }
        // Unlike the store check above, this one ignores the status, so a running expansion is
        // cancelled even while a save is under way.
        if (expander != null &&
            (expander.isRunning() || expander.isPending())) {

            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int files_res_id = 0, titles_res_id = 0, descriptions_res_id = 0, track_types_res_id = 0;
        // Stays null unless a load or build returns a playlist.
        Playlist result = null;
        // IntentService may pass a null intent when the service is restarted; such a call does
        // nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Recorded even for an invalid filename, and then replaced by ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default maximum age is 86400000 ms, that is 24 hours.
                long max_age_millisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename != null && !"".equals(filename)) {
                    result = loadPlaylist(filename, max_age_millisecs);
                    // cancelled is never cleared in this class, so after one CANCEL every later
                    // LOAD on this instance also ends as CANCELLED_LOADING.
                    if (cancelled ||
                        (store != null && store.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {

                        // The cancel checks come before the result check, so a playlist that did
                        // load is still discarded once a cancel has been seen.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (result != null) {
                        //Broadcast result.
                        final Intent bcastIntent = new Intent();
                        bcastIntent.setAction(BCAST_PLAYLIST_LOADED);

                        bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Set before the broadcast so receivers calling getCurrentPlaylist see the
                        // new playlist.
                        currentPlaylist = result;
                        bcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(bcastIntent);
                    } else {
                        //Could not load playlist. Broadcast error.
                        final Intent bcastIntent = new Intent();
                        bcastIntent.setAction(BCAST_PLAYLIST_NOT_LOADED);

                        bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Tells receivers why loading failed: STALE, NOT_FOUND or ERROR_LOADING,
                        // or still LOADING when the store failed without an exception.
                        bcastIntent.putExtra(EXTRA_STATUS, status.name());
                        bcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(bcastIntent);
                    }
                } else {
                    //Invalid filename.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // isLoading, isSaving and isExpanding all report true to other components while
                // this runs.
                setStatus(PlaylistStatus.EXPANDING);
                // Expands whatever a LOAD or setPlaylist left in currentPlaylist.
                Playlist playlistToExpand = currentPlaylist;
                if (playlistToExpand != null) {
                    // Captured up front, so the cancel and error broadcasts below carry the id of
                    // the playlist being expanded.
                    final String playlist_id = playlistToExpand.getId();
                    boolean save_after_expanding = false;
                    // A missing id stays 0, and getStringArray throws Resources.NotFoundException
                    // for it, so all four ids must be supplied.
                    files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename also passes this check, so the save flag is read;
                    // savePlaylist then rejects the null name with ERROR_SAVING.
                    if (!"".equals(filename)) {
                        //The save flag is only read when the filename isn't empty.
                        save_after_expanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                                false);
                    }
                    // Checked before a new expander is made, so a CANCEL seen earlier stops this
                    // EXPAND without reading any resources.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.getId());
                    } else if (playlistToExpand != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Assigned to the field before build, so a CANCEL on the main thread
                            // can reach it while it runs.
                            expander = new PlaylistExpander(playlistToExpand.getId(),
                                    playlistToExpand.getName());
                            if (expander != null) {
                                // All four arrays are read before build, in the order files,
                                // titles, descriptions, track types, matching the add call below.
                                final String[] files = res.getStringArray(files_res_id),
                                        titles = res.getStringArray(titles_res_id),
                                        descriptions = res.getStringArray(descriptions_res_id),
                                        track_types = res.getStringArray(track_types_res_id);
                                // The description goes in first, then the existing categories,
                                // tracks and tags, then the four resource arrays.
                                result = expander.setDescription(playlistToExpand.getDescription())
                                        .add(playlistToExpand.getCategories())
                                        .add(playlistToExpand.getTracks())
                                        .add(playlistToExpand.getTags())
                                        .add(files, titles, descriptions, track_types)
                                        .build(this);
                            }
                        }
                    }
                    // Checked after build because a CANCEL on the main thread can cancel the
                    // expander while it runs.
                    if (expander != null && expander.isCancelled()) {
                        //Expanding was cancelled.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist_id);
                    } else if (result != null) {
                        // EXPANDED is stored before the broadcast, so a receiver calling
                        // readStatus sees it.
                        setStatus(PlaylistStatus.EXPANDED);
                        //Broadcast result.
                        final Intent intent2 = new Intent();
                        intent2.setAction(BCAST_PLAYLIST_EXPANDED);

                        intent2.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaced before the broadcast, and the save below writes this expanded
                        // playlist.
                        currentPlaylist = result;
                        intent2.putExtra(EXTRA_PLAYLIST_ID, result.getId());
                        sendBroadcast(intent2);

                        // Runs after the EXPANDED broadcast, so the status moves on to SAVING and
                        // then SAVED or ERROR_SAVING.
                        if (save_after_expanding) {
                            savePlaylist(result, filename);
                        }
                    } else if (!cancelled) {
                        // Reached only when build returned null without any cancel. After a
                        // cancel, no further status or broadcast is sent here.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlist_id);
                    }
                } else {
                    // With no playlist to expand, the ERROR carries neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds; when it is null the result is
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                //Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread, so it can act while onHandleIntent is busy on the worker
        // thread.
        if (intent != null &&
            ACTION_CANCEL.equals(intent.getAction())) {

            // Set before the store and expander are cancelled. onHandleIntent tests this flag at
            // its checks, so an operation that starts after the CANCEL also ends as cancelled.
            cancelled = true;
            //Immediately stop what the service is doing.
            if (store != null) {
                store.state = StoreState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }

            // stopSelf asks the system to stop the service, which leads to onDestroy and its own
            // cancellation checks.
            stopSelf();
        }
        // The CANCEL intent is still passed to super; onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
