/*
 * Drives the voice room's music player and complaint form under Robolectric, after
 * StandIns.start() has run once for the class. MediaStoreProvider answers every MediaStore query
 * with the same three songs. pick() walks a fresh AddAudioPlaylistActivity from its directory list
 * into one folder's files, sets the boxes and commits, and the AudioPlaylistActivity that is
 * already open must then show the new playlist. complaint() opens ComplaintActivity from the
 * intent its static start() records. Each music test registers the provider and the
 * ShadowMediaPlayer sources it will play before it builds any activity.
 */
package com.zaltalix.voicechat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.zaltalix.StandIns;
import com.duowan.mconline.core.report.api.ReportRequests;
import com.duowan.zaltalix.core.cache.UserSession;
import com.zaltalix.voicechat.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

/** H1: a voice room's background music picked from the device's audio files, and the complaint form. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRoomTest {

    /** The device's media store: two songs in /sdcard/music, one in /sdcard/rec, newest first. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Returning true tells the framework the provider loaded, so queries are routed to it.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The caller's projection becomes the columns, so it must name exactly four columns in
            // the order id, path, duration, title; a projection of another length makes addRow
            // throw. Uri, selection and sort are ignored, so every query gets these rows in this
            // order.
            MatrixCursor rows = new MatrixCursor(projection);
            // Descending ids 3, 2, 1 give the newest-first order, and b.mp3 sits in /sdcard/rec,
            // so the music folder holds only C then A.
            rows.addRow(new Object[]{3L, "/sdcard/music/c.mp3", 60000L, "Song C"});
            rows.addRow(new Object[]{2L, "/sdcard/rec/b.mp3", 60000L, "Song B"});
            rows.addRow(new Object[]{1L, "/sdcard/music/a.mp3", 60000L, "Song A"});
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Ticks the given songs of the music folder and commits, on a fresh picker. */
    private static AddAudioPlaylistActivity pick(boolean... ticks) {
        AddAudioPlaylistActivity picker = Robolectric.buildActivity(AddAudioPlaylistActivity.class).setup().get();
        // Waits up to 5 s for the directory fragment; before it is attached, R.id.list below would
        // not be the directory list.
        StandIns.waitFor("the scan", 5000, () -> picker.getSupportFragmentManager().findFragmentByTag("DIRECTORY_TAG") != null);
        ListView dirs = (ListView) picker.findViewById(R.id.list);
        // If no row reads /sdcard/music, index 0 is clicked; if several do, the last one wins.
        int music = 0;
        for (int i = 0; i < dirs.getAdapter().getCount(); i++) {
            if (text(dirs.getAdapter().getView(i, null, dirs), R.id.txt_dir_name).equals("/sdcard/music")) {
                music = i;
            }
        }
        dirs.performItemClick(null, music, 0);
        // Flushes the fragment switch now; without it R.id.list would still find the directory
        // list, and the visible commit button would fail the check.
        picker.getSupportFragmentManager().executePendingTransactions();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.btn_commit).getVisibility());
        ListView files = (ListView) picker.findViewById(R.id.list);
        // ticks[i] goes to file row i in cursor order, so for the music folder pick(true, false)
        // ticks Song C and leaves Song A.
        for (int i = 0; i < ticks.length; i++) {
            CheckBox box = (CheckBox) files.getAdapter().getView(i, null, files).findViewById(R.id.check);
            // Clicks only where the box differs from the wanted state, so the result is the same
            // whether the fresh picker opens with a song ticked or not.
            if (box.isChecked() != ticks[i]) {
                box.performClick();
            }
        }
        picker.findViewById(R.id.btn_commit).performClick();
        // After the commit the picker is back on its directory list, which the first test reads
        // right after pick().
        picker.getSupportFragmentManager().executePendingTransactions();
        return picker;
    }

    @Test
    public void musicIsPickedFromTheDeviceFolderByFolderAndPlays() {
        // Every MediaStore content URI the app queries now reaches MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // ShadowMediaPlayer needs a MediaInfo for each path a player is given: 60000 ms long with
        // no preparation delay. b.mp3 is never picked, so it gets none.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/music/a.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/music/c.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        AudioPlaylistActivity music = Robolectric.buildActivity(AudioPlaylistActivity.class).setup().get();
        RecyclerView playlist = (RecyclerView) music.findViewById(R.id.playlist);
        assertEquals(0, playlist.getAdapter().getItemCount());

        music.findViewById(R.id.btn_add).performClick();
        // Robolectric only records the picker's intent; pick() builds its own picker instead of
        // launching from it.
        assertEquals(AddAudioPlaylistActivity.class.getName(), shadowOf(music).getNextStartedActivity().getComponent().getClassName());
        // The newest song comes first; both songs of the folder are taken.
        AddAudioPlaylistActivity picker = pick(true, true);
        ListView dirs = (ListView) picker.findViewById(R.id.list);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.btn_scan).getVisibility());
        boolean counted = false;
        for (int i = 0; i < dirs.getAdapter().getCount(); i++) {
            View row = dirs.getAdapter().getView(i, null, dirs);
            // Worked case: the music folder has a.mp3 and c.mp3, both ticked, hence "total: 2,
            // selected: 2". The |= keeps a match from any row.
            counted |= text(row, R.id.txt_dir_name).equals("/sdcard/music") && text(row, R.id.txt_num_audio).equals("total: 2, selected: 2");
        }
        assertTrue(counted);

        // Back on the player the list holds them; tapping a row plays it.
        assertEquals(2, playlist.getAdapter().getItemCount());
        // RecyclerView makes view holders only in a layout pass; without measure and layout the
        // next lookup returns null.
        playlist.measure(0, 0);
        playlist.layout(0, 0, 480, 800);
        // Position 1 is Song A, because the folder's rows run newest first: C (id 3), then A (id
        // 1).
        playlist.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Song A", text(music.findViewById(R.id.fragment_player), R.id.txt_title));
        Button play = (Button) music.findViewById(R.id.btn_toggle_play_state);
        assertEquals("stop", play.getText().toString());
        // The last song is followed by the first.
        music.findViewById(R.id.btn_go_next).performClick();
        // A is at position 1, the last, so next wraps to position 0, Song C.
        assertEquals("Song C", text(music.findViewById(R.id.fragment_player), R.id.txt_title));
        play.performClick();
        assertEquals("start", play.getText().toString());
    }

    @Test
    public void untickingAQueuedSongTakesItOffTheListAndStopsIt() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Only C is ticked in this test, so only c.mp3 needs media info.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/music/c.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        AudioPlaylistActivity music = Robolectric.buildActivity(AudioPlaylistActivity.class).setup().get();
        pick(true, false);
        // C is the only song, so the play toggle starts it.
        music.findViewById(R.id.btn_toggle_play_state).performClick();
        assertEquals("Song C", text(music.findViewById(R.id.fragment_player), R.id.txt_title));

        // A second, fresh picker with both boxes wanted clear; the open player must drop C and
        // stop.
        pick(false, false);
        assertEquals(0, ((RecyclerView) music.findViewById(R.id.playlist)).getAdapter().getItemCount());
        assertEquals("none", text(music.findViewById(R.id.fragment_player), R.id.txt_title));
        assertEquals("start", ((Button) music.findViewById(R.id.btn_toggle_play_state)).getText().toString());
        // The list is kept for the next visit.
        AudioPlaylistActivity again = Robolectric.buildActivity(AudioPlaylistActivity.class).setup().get();
        assertEquals(0, ((RecyclerView) again.findViewById(R.id.playlist)).getAdapter().getItemCount());
    }

    /** Opens the form the way its static start() does. */
    private static ComplaintActivity complaint(long userId) {
        // A plain Activity is enough as the caller; its started intent is recorded instead of run.
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        ComplaintActivity.start(room, userId);
        Intent start = shadowOf(room).getNextStartedActivity();
        // Building from the recorded intent gives the form the extras exactly as start() wrote
        // them.
        return Robolectric.buildActivity(ComplaintActivity.class, start).setup().get();
    }

    @Test
    public void aComplaintIsFiledWithTheTickedReasonsAndTheText() {
        // No report request is sent until UserSession reports connectable, up to 10 s.
        StandIns.waitFor("the start's visitor login", 10000, () -> UserSession.getInstance().isConnectable());
        // The count is read first instead of assumed zero, so the test holds whatever reports the
        // server already has for 424242, an id the other complaint test never uses.
        int before = ReportRequests.getBeReportCount(424242).toBlocking().single().data.total;
        ComplaintActivity form = complaint(424242);
        ((CheckBox) form.findViewById(R.id.cb_advertise)).setChecked(true);
        ((EditText) form.findViewById(R.id.edit)).setText("spam links");
        form.findViewById(R.id.btn_submit).performClick();
        // On success the form finishes itself, which ends the wait.
        StandIns.waitFor("the report", 10000, form::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // Exactly one report was added by this submit.
        assertEquals(before + 1, ReportRequests.getBeReportCount(424242).toBlocking().single().data.total);
    }

    @Test
    public void aComplaintNeedsAReasonThatIsNotOnlyDigitsAndARefusalKeepsTheForm() {
        StandIns.waitFor("the start's visitor login", 10000, () -> UserSession.getInstance().isConnectable());
        ComplaintActivity form = complaint(535353);
        // An empty form is refused at once, with no wait, so this check happens before any
        // request.
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("举报理由不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.edit)).setText("12345");
        // Text of digits only is refused the same way, again without a wait.
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("举报理由不能为纯数字，请重新填写举报理由", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.edit)).setText("shouting");
        form.findViewById(R.id.btn_submit).performClick();
        // Text with letters and no ticked box is accepted and the form closes.
        StandIns.waitFor("the report", 10000, form::isFinishing);
        // The same player again: the server refuses, the form stays with the code and message.
        ComplaintActivity again = complaint(535353);
        ((CheckBox) again.findViewById(R.id.cb_illegal)).setChecked(true);
        again.findViewById(R.id.btn_submit).performClick();
        // The latest toast is still the earlier success one until the refusal arrives, so the wait
        // keys on its prefix; String.valueOf turns a missing toast into "null" and so avoids a
        // null dereference.
        StandIns.waitFor("the refusal", 10000, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("提交失败"));
        assertEquals("提交失败 409 已经举报过了", ShadowToast.getTextOfLatestToast());
        // A refused form stays open for another try.
        assertFalse(again.isFinishing());
    }
}
