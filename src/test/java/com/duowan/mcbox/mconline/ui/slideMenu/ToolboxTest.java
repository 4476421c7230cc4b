/*
 * Robolectric tests of two toolbox screens that work on the game's files in external storage.
 * ModifyGameNameActivity reads and rewrites the mp_username line of options.txt.
 * MapRecoveryActivity lists the backups that MapBackupUtils made, and can restore one over its
 * world folder or delete it. Each test writes the files it needs first. Backup tests also empty
 * MapBackupUtils.BACKUP_DIR, so the list starts from a known count even though earlier tests write
 * to the same storage.
 */
package com.duowan.mcbox.mconline.ui.slideMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.zaltalix.StandIns;
import com.duowan.mconline.core.util.MapBackupUtils;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** The toolbox screens: the in-game name and the world backups. */
@RunWith(RobolectricTestRunner.class)
public class ToolboxTest {

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    /**
     * Path of the game's options file under Robolectric's external storage directory, shared by
     * both name tests.
     */
    private static File options() {
        return new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftpe/options.txt");
    }

    @Test
    public void theNewInGameNameGoesIntoTheGamesOptions() throws IOException {
        // A second line is included so the test can check that only mp_username changes and the
        // other line stays in place, trailing newline included.
        FileUtils.writeStringToFile(options(), "mp_username:Steve\ngfx_fancygraphics:1\n", StandardCharsets.UTF_8);
        ModifyGameNameActivity screen = Robolectric.buildActivity(ModifyGameNameActivity.class).setup().get();
        EditText name = (EditText) screen.findViewById(R.id.et_name);
        assertEquals("Steve", name.getText().toString());

        name.setText("Alex");
        screen.findViewById(R.id.ok_modify).performClick();
        assertTrue(screen.isFinishing());
        // The file is read with no wait, so the write has to be done by the time the click
        // returns.
        assertEquals("mp_username:Alex\ngfx_fancygraphics:1\n", FileUtils.readFileToString(options(), StandardCharsets.UTF_8));
        // The change is counted by the analytics stand-in.
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.equals("game_setting_modify_game_name")));
    }

    @Test
    public void anEmptyNameCannotBeSavedAndALongOneIsCut() throws IOException {
        FileUtils.writeStringToFile(options(), "mp_username:Steve\n", StandardCharsets.UTF_8);
        ModifyGameNameActivity screen = Robolectric.buildActivity(ModifyGameNameActivity.class).setup().get();
        EditText name = (EditText) screen.findViewById(R.id.et_name);
        // ib_clear empties the name field, and an empty name leaves ok_modify disabled.
        screen.findViewById(R.id.ib_clear).performClick();
        assertFalse(screen.findViewById(R.id.ok_modify).isEnabled());
        // Twenty-one characters go in and sixteen remain, so the field caps the name at 16
        // characters.
        name.setText("abcdefghijklmnopqrstu");
        assertEquals("abcdefghijklmnop", name.getText().toString());
        assertTrue(screen.findViewById(R.id.ok_modify).isEnabled());
    }

    /**
     * Creates a world folder with level.dat and levelname.txt; the list uses the name in
     * levelname.txt as the row title, and level.dat's content shows which copy is in place.
     */
    private static File world(String folder, String name) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftWorlds/" + folder);
        FileUtils.writeStringToFile(new File(dir, "level.dat"), "level of " + name, StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File(dir, "levelname.txt"), name, StandardCharsets.UTF_8);
        return dir;
    }

    /**
     * A RecyclerView only creates rows during layout, so the list is measured with unspecified
     * specs and laid out at 1000 by 2000 before the layout manager is asked for a row.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void aBackupRestoresItsWorldAndTheOldWorldIsBackedUpFirst() throws IOException {
        File world = world("w1", "Castle");
        // Emptying the shared backup folder makes the row count below predictable.
        FileUtils.deleteDirectory(new File(MapBackupUtils.BACKUP_DIR));
        // toBlocking().single() waits until the backup is written, so the world is only changed
        // afterwards.
        MapBackupUtils.backup("Castle", world).toBlocking().single();
        // Overwriting level.dat gives the restore something visible to undo.
        FileUtils.writeStringToFile(new File(world, "level.dat"), "broken", StandardCharsets.UTF_8);

        MapRecoveryActivity screen = Robolectric.buildActivity(MapRecoveryActivity.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.map_backuped_rv);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.recovery_map_layout).getVisibility());
        assertEquals("Castle", ((TextView) row(list, 0).findViewById(R.id.item_map_recovery_title_tv)).getText().toString());

        row(list, 0).findViewById(R.id.item_map_recovery_btn_recovery).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        CheckBox backupFirst = (CheckBox) dialog.findViewById(R.id.dialog_cb);
        assertTrue(backupFirst.isEnabled());
        // Checking dialog_cb asks for the current world to be backed up before the chosen backup
        // replaces it.
        backupFirst.setChecked(true);
        dialog.findViewById(R.id.ok_button2).performClick();

        String restored = screen.getString(R.string.map_recovery_success);
        // The restore runs off the click, and its success shows as a map_recovery_success toast,
        // so the toast is polled.
        StandIns.waitFor("the restore", 10000, () -> restored.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("level of Castle", FileUtils.readFileToString(new File(world, "level.dat"), StandardCharsets.UTF_8));
        // The backup taken first joins the list at the top.
        StandIns.waitFor("the new backup in the list", 5000, () -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void deletingTheLastBackupShowsTheEmptyState() throws IOException {
        File world = world("w2", "Farm");
        FileUtils.deleteDirectory(new File(MapBackupUtils.BACKUP_DIR));
        MapBackupUtils.backup("Farm", world).toBlocking().single();

        MapRecoveryActivity screen = Robolectric.buildActivity(MapRecoveryActivity.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.map_backuped_rv);
        // btn switches the list into delete mode, which the row's action button shows by reading
        // delete_base.
        screen.findViewById(R.id.btn).performClick();
        TextView button = (TextView) row(list, 0).findViewById(R.id.item_map_recovery_btn_recovery);
        assertEquals(screen.getString(R.string.delete_base), button.getText().toString());
        button.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button2).performClick();
        // Idling the main looper runs the work the deletion posted before the folder and the empty
        // layout are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, new File(MapBackupUtils.BACKUP_DIR).listFiles().length);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_recovery_map_layout).getVisibility());
    }
}
