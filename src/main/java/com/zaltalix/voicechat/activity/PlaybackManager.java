/*
 * Keeps a single PlaybackManager that owns the in-memory playlist, the current track, the volume
 * and at most one MediaPlayer. loadPlaylist fills the list from preferences. Each add or remove
 * saves the list as JSON and publishes a fresh copy. play, start, next and previous all go through
 * playItem, which releases the old player before building a new one. Its completion listener calls
 * next(), so the playlist keeps looping. The playlist observable emits nothing until loadPlaylist
 * or a change has run once.
 */
package com.zaltalix.voicechat.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

import com.duowan.zaltalix.util.AppContext;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * The background music of a voice room: the playlist the user picks from the device's audio files
 * (kept in the app's preferences across runs) and one MediaPlayer that plays it. The screens watch
 * the playlist, the current track and the playing and paused states through observables that give
 * the latest value on subscribe; everything runs on the main thread.
 */
public class PlaybackManager {

    /**
     * The name of the private preferences file and the key under which the playlist's JSON is
     * stored.
     */
    private static final String PREFS = "voice_room_playlist";
    private static final String KEY_PLAYLIST = "playlist";

    /**
     * Created lazily by the synchronized getInstance and never reset, so all screens share one
     * player and playlist.
     */
    private static PlaybackManager instance;

    private final Gson gson = new Gson();
    private final List<AudioItem> playlist = new ArrayList<>();
    /**
     * Starts empty: a subscriber gets its first list only after loadPlaylist or a change.
     */
    private final BehaviorSubject<List<AudioItem>> playlistSubject = BehaviorSubject.create();
    /**
     * Starts with null, so a new subscriber immediately learns that no track is chosen.
     */
    private final BehaviorSubject<AudioItem> currentSubject = BehaviorSubject.create((AudioItem) null);
    private final BehaviorSubject<Boolean> playingSubject = BehaviorSubject.create(false);
    private final BehaviorSubject<Boolean> pausedSubject = BehaviorSubject.create(false);

    /**
     * Null whenever nothing is loaded: before the first play, after stop, or after a failed
     * prepare.
     */
    private MediaPlayer player;
    private AudioItem current;
    /**
     * Remembered so that every new MediaPlayer made in playItem starts at the last chosen volume.
     */
    private float volume = 1f;

    public static synchronized PlaybackManager getInstance() {
        if (instance == null) {
            instance = new PlaybackManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return AppContext.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Reads the stored playlist and hands it to the watchers. */
    public void loadPlaylist() {
        // The default "[]" gives an empty list on first run. TypeToken is needed because Gson
        // cannot see the element type of a generic List otherwise.
        List<AudioItem> stored = gson.fromJson(prefs().getString(KEY_PLAYLIST, "[]"),
                new TypeToken<List<AudioItem>>() { }.getType());
        playlist.clear();
        // Gson returns null for a stored "null", so the list is left empty then.
        if (stored != null) {
            playlist.addAll(stored);
        }
        publishPlaylist();
    }

    public boolean isInPlaylist(AudioItem item) {
        return playlist.contains(item);
    }

    public void addToPlaylist(List<AudioItem> items) {
        for (AudioItem item : items) {
            // Matching is by id, so a track already in the list, or repeated within items, is
            // added only once and keeps its first position.
            if (!playlist.contains(item)) {
                playlist.add(item);
            }
        }
        savePlaylist();
    }

    /** Removing the track that plays stops it. */
    public void removeFromPlaylist(List<AudioItem> items) {
        // Removes by id through AudioItem.equals.
        playlist.removeAll(items);
        if (current != null && items.contains(current)) {
            // Stops the player and clears the current track so that start() does not replay a
            // track that has been removed.
            stop();
            setCurrent(null);
        }
        savePlaylist();
    }

    private void savePlaylist() {
        // apply() writes in the background. The in-memory list is the one used at once.
        prefs().edit().putString(KEY_PLAYLIST, gson.toJson(playlist)).apply();
        publishPlaylist();
    }

    private void publishPlaylist() {
        // Publishes a snapshot, so later changes to the list do not alter what watchers already
        // hold, and they cannot change it.
        playlistSubject.onNext(Collections.unmodifiableList(new ArrayList<>(playlist)));
    }

    public Observable<List<AudioItem>> observePlaylist() {
        return playlistSubject;
    }

    /** The track that plays or was played last; null when there is none. */
    public Observable<AudioItem> observeCurrentItem() {
        return currentSubject;
    }

    public Observable<Boolean> observePlaying() {
        return playingSubject;
    }

    public Observable<Boolean> observePaused() {
        return pausedSubject;
    }

    /** Plays the playlist's track with this media-store id; an id not in the list does nothing. */
    public void play(long id) {
        for (AudioItem item : playlist) {
            if (item.id == id) {
                playItem(item);
                return;
            }
        }
    }

    /** Plays the current track again, or the first one of the playlist. */
    public void start() {
        // current survives stop(), so start() replays the last track while it is still in the
        // list.
        if (current != null && playlist.contains(current)) {
            playItem(current);
        } else if (!playlist.isEmpty()) {
            playItem(playlist.get(0));
        }
    }

    public void stop() {
        releasePlayer();
        playingSubject.onNext(false);
        pausedSubject.onNext(false);
    }

    public void pause() {
        // Pausing with no player, or while already paused, changes nothing.
        if (player != null && player.isPlaying()) {
            player.pause();
            pausedSubject.onNext(true);
        }
    }

    public void resume() {
        // Only acts after pause(). After stop() the paused flag is false and the player is null,
        // so resume does nothing.
        if (player != null && Boolean.TRUE.equals(pausedSubject.getValue())) {
            player.start();
            pausedSubject.onNext(false);
        }
    }

    /** The next track of the playlist, from the last one back to the first. */
    public void next() {
        step(1);
    }

    /** The track before, from the first one back to the last. */
    public void previous() {
        step(-1);
    }

    private void step(int by) {
        if (playlist.isEmpty()) {
            return;
        }
        // indexOf matches by id. A current track that is no longer in the list gives -1.
        int index = current == null ? -1 : playlist.indexOf(current);
        if (index == -1) {
            // With no current index, next starts at the first track and previous at the last. For
            // size 3, by=1 gives index -1, then (−1+1+3)%3 = 0. by=−1 gives index 0, then
            // (0−1+3)%3 = 2.
            index = by > 0 ? -1 : 0;
        }
        // Adding size keeps the sum non-negative, because Java's % keeps the sign. For example,
        // from index 0 with by=−1 in a list of 3, (0−1+3)%3 = 2. A list of one track returns to
        // itself.
        playItem(playlist.get((index + by + playlist.size()) % playlist.size()));
    }

    /** Where the track is, in percent of its length (the player screen's bars go from 0 to 100). */
    public int getPosition() {
        // Covers both no player and a length that is unknown or zero, which would otherwise divide
        // by zero.
        if (player == null || player.getDuration() <= 0) {
            return 0;
        }
        // 100L makes the product a long so long tracks cannot overflow an int. For example, 30000
        // ms of 120000 ms gives 25.
        return (int) (player.getCurrentPosition() * 100L / player.getDuration());
    }

    /** Moves the track to this percent of its length. */
    public void seekTo(int percent) {
        if (player != null && player.getDuration() > 0) {
            // The (long) cast guards the product in the same way. For example, 50 percent of
            // 120000 ms seeks to 60000 ms.
            player.seekTo((int) (player.getDuration() * (long) percent / 100));
        }
    }

    /** Volume in percent. */
    public void setVolume(int percent) {
        // For example, 50 becomes 0.5f. The value is not clamped, and it is stored even with no
        // player so that the next track uses it.
        volume = percent / 100f;
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    private void playItem(AudioItem item) {
        // Releasing first guarantees that at most one MediaPlayer exists at a time.
        releasePlayer();
        // The track becomes current before preparing, so a track that fails to load is still
        // reported as current.
        setCurrent(item);
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(item.path);
            // prepare() loads synchronously on the calling thread before playback starts.
            mp.prepare();
        } catch (IOException | RuntimeException e) {
            mp.release();
            playingSubject.onNext(false);
            pausedSubject.onNext(false);
            return;
        }
        mp.setVolume(volume, volume);
        // When a track ends, playback moves on through the list and wraps around from the last
        // track to the first.
        mp.setOnCompletionListener(done -> next());
        mp.start();
        // Assigned only after start succeeds, so a failed track never leaves a half-built player
        // behind.
        player = mp;
        playingSubject.onNext(true);
        pausedSubject.onNext(false);
    }

    private void setCurrent(AudioItem item) {
        current = item;
        currentSubject.onNext(item);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
