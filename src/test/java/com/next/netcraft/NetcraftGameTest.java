/*
 * Tests NetcraftActivity with YWorldGame as the game side. Before each test the game is installed
 * from its served host and the activity is launched with string extras. YWorldGame.get reads back
 * what the activity handed the game, and YWorldGame.ask makes the game request a text screen.
 * Those screens are started for result, so tests take the request from the activity's shadow,
 * build the screen from its intent, and return its result with receiveResult. Other tests cover
 * the multi-line box, the screen-off broadcast through YWorldService, update downloads, image
 * sharing and the guide video.
 */
package com.next.netcraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.VideoView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.VideoViewActivity;
import com.duowan.mcbox.mconline.wobupdate.NetcraftUpdateTest;
import com.duowan.mcbox.zaltalix.StandIns;
import com.duowan.mcbox.zaltalix.netcraft_launcher.NetcraftActivity;
import com.duowan.mcbox.zaltalix.view.ShareDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import standin.YWorldGame;

/**
 * The Netcraft game as the app starts it (NetcraftActivity over the stand-in native game, once
 * the game is installed from its host), and what the game asks of the app while it runs.
 */
@RunWith(RobolectricTestRunner.class)
public class NetcraftGameTest {

    /**
     * A fresh activity for each test, built in installAndStartTheGame.
     */
    private NetcraftActivity game;

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    @Before
    public void installAndStartTheGame() {
        // Installs the game before the activity is built; the class comment has the activity start
        // only an installed game.
        NetcraftUpdateTest.installServedGame();
        // Every extra, port included, is a string, and the game is expected to get each one
        // unchanged.
        Intent intent = new Intent().putExtra("heroid", "1").putExtra("uid", "42").putExtra("nickname", "Steve")
                .putExtra("host", "127.0.0.1").putExtra("port", "40001").putExtra("worldid", "7").putExtra("token", "t0k");
        game = Robolectric.buildActivity(NetcraftActivity.class, intent).setup().get();
    }

    @Test
    public void gameStartsWithTheLaunchValuesAndTheDevice() {
        assertEquals("t0k", YWorldGame.get("token"));
        assertEquals("7", YWorldGame.get("worldid"));
        assertEquals("40001", YWorldGame.get("port"));
        // The channel is the fixed "official"; the device version must match
        // Build.VERSION.RELEASE.
        assertEquals("official", YWorldGame.get("channel"));
        assertEquals(android.os.Build.VERSION.RELEASE, YWorldGame.get("deviceVersion"));
        // Starting the game also starts YWorldService; getNextStartedService takes it off the
        // shadow's queue.
        assertEquals(YWorldService.class.getName(), shadowOf(game).getNextStartedService().getComponent().getClassName());
        StandIns.waitFor("the address lookup", 10000, () -> "127.0.0.1".equals(game.GetIp()));
        StandIns.waitFor("the cheat check", 10000, () -> "".equals(YWorldGame.get("cheatApp")));
    }

    /** Runs the text screen the game opened and hands its result back to the game. */
    private Intent answer(Class<? extends Activity> screen, int editId, String text, int doneId) {
        // Takes the pending request off the queue, so the test must not take it again. The screen
        // is built from that intent so it sees the game's extras, and its result code and intent
        // go back to the game.
        ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(screen.getName(), request.intent.getComponent().getClassName());
        Activity input = Robolectric.buildActivity(screen, request.intent).setup().get();
        ((EditText) input.findViewById(editId)).setText(text);
        input.findViewById(doneId).performClick();
        Intent result = shadowOf(input).getResultIntent();
        shadowOf(game).receiveResult(request.intent, shadowOf(input).getResultCode(), result);
        return result;
    }

    @Test
    public void typedTextGoesToTheGame() {
        YWorldGame.ask("ime", "Name", "Ste", 1);
        // Peeks without taking the request, leaving it for answer to take.
        StandIns.waitFor("the text screen", 5000, () -> shadowOf(game).peekNextStartedActivityForResult() != null);
        answer(ImeActivity.class, R.id.m_ime_edit, "Steve", R.id.m_ime_done);
        // The typed text reaches the game as "input", and the activity keeps dialog state 0 with
        // the same value.
        assertEquals("Steve", YWorldGame.get("input"));
        assertEquals(0, game.getDialogState());
        assertEquals("Steve", game.getDialogValue());

        YWorldGame.ask("emoji", "", "", 1);
        StandIns.waitFor("the chat screen", 5000, () -> shadowOf(game).peekNextStartedActivityForResult() != null);
        // Only peeked so the chat screen can be built from it. After the click the request is
        // taken off the queue, and then the chat screen's result is delivered.
        ShadowActivity.IntentForResult request = shadowOf(game).peekNextStartedActivityForResult();
        Activity chat = Robolectric.buildActivity(EmojiActivity.class, request.intent).setup().get();
        ((EditText) chat.findViewById(R.id.m_emoji_edit)).setText("hi all");
        chat.findViewById(R.id.m_emoji).performClick();
        shadowOf(game).getNextStartedActivityForResult();
        shadowOf(game).receiveResult(request.intent, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
        assertEquals("hi all", YWorldGame.get("input"));
        // The emoji screen also sends the action "switch_emoji" along with the text.
        assertEquals("switch_emoji", YWorldGame.get("inputAction"));
    }

    @Test
    public void closedTextScreenLeavesTheGameWithoutText() {
        YWorldGame.ask("land_rename", "Land name", "Farm", 3);
        StandIns.waitFor("the rename screen", 5000, () -> shadowOf(game).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(LandRenameActivity.class.getName(), request.intent.getComponent().getClassName());
        Activity rename = Robolectric.buildActivity(LandRenameActivity.class, request.intent).setup().get();
        // The rename field is set up as a password-type text input.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                ((EditText) rename.findViewById(R.id.m_land_edit)).getInputType());

        // A cancel with no data leaves dialog state 1 and gives the game no "input" at all.
        shadowOf(game).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, game.getDialogState());
        assertNull(YWorldGame.get("input"));
    }

    @Test
    public void multiLineBoxHandsOnOnlyWhatThePlayerTypes() {
        game.MultlineEditSetVisable(true);
        // Text set by the game fills the box but is not sent back, so "multiLineText" stays null.
        game.MultlineEditSetEditText(3, 4f, "Welcome", 20f, 300);
        EditText box = findEditText(game.getWindow().getDecorView());
        assertEquals("Welcome", box.getText().toString());
        assertNull(YWorldGame.get("multiLineText"));

        // Only a change the player makes sends text, and it sends the whole content, "Welcome
        // home".
        box.append(" home");
        assertEquals("Welcome home", YWorldGame.get("multiLineText"));
    }

    @Test
    public void screenOffReachesTheGame() {
        // Built directly with only create; a screen-off broadcast sent from it must reach the game
        // as screenOff "1".
        YWorldService service = Robolectric.buildService(YWorldService.class).create().get();
        service.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        StandIns.waitFor("the screen-off broadcast", 5000, () -> "1".equals(YWorldGame.get("screenOff")));
    }

    @Test
    public void gameUpdateDownloadsTheServedFileThenAsksToInstallIt() {
        // The server address comes from the netcraft.api.url system property, and /wob/download/1
        // is a file that host serves.
        String host = System.getProperty("netcraft.api.url");
        game.startUpdateByURL(host + "/wob/download/1", false);
        Intent[] install = new Intent[1];
        // The assignment inside the condition keeps the started intent; it must be a VIEW with the
        // package-archive MIME type, which asks to install the file.
        StandIns.waitFor("the download", 20000, () -> (install[0] = shadowOf(game).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());

        // Id 99 is not served, so the failure toast joins download_failed and
        // source_file_not_found.
        game.startUpdateByURL(host + "/wob/download/99", true);
        StandIns.waitFor("the failure", 20000, () -> (game.getString(R.string.download_failed)
                + game.getString(R.string.source_file_not_found)).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void screenshotIsSharedThroughTheChosenApp() {
        game.shareImage("/sdcard/netcraft/shot.png");
        StandIns.waitFor("the share dialog", 5000, () -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
        // No app for that share target is installed on the test device, so the click gives
        // share_app_missing formatted with the app's name.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_image_weixin).performClick();
        assertEquals(game.getString(R.string.share_app_missing, game.getString(R.string.share_app_weixin)),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoPlaysTheGuideAndClosesWhenItEnds() {
        VideoViewActivity video = Robolectric.buildActivity(VideoViewActivity.class).setup().get();
        // The VideoView is the first child of the content view; its URI is checked only by prefix.
        VideoView view = (VideoView) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(view).getVideoURIString().startsWith("http://video.example/"));
        // Calling the completion listener with a null player stands for the video ending, which
        // must finish the activity.
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        assertTrue(video.isFinishing());
    }

    /**
     * Depth first in child order, returning the first EditText, or null when the tree holds none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
