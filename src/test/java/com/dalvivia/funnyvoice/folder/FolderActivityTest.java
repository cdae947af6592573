/*
 * Checks the saved-voices screen. setUp clears the voice folder, writes two three-byte files named
 * through getVoiceChangeFile, and registers each with the media player shadow as lasting DURATION.
 * It then reaches the screen by tapping the folder icon on MainActivity. A create listener
 * captures the newest MediaPlayer so that playing() can tell which file it holds. Tests find rows
 * by their displayed file name, tap check boxes and the menu, and advance the main looper so
 * playback can end and dialogs can act; tearDown drops the listener.
 */
package com.dalvivia.funnyvoice.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvivia.funnyvoice.R;
import com.dalvivia.funnyvoice.main.MainActivity;
import com.dalvivia.funnyvoice.utils.RecordFileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FolderActivityTest {

    /**
     * Playback length in milliseconds that the shadow reports for each saved file. Idling this
     * long lets completion fire.
     */
    private static final int DURATION = 3000;

    private File monster;
    private File wolf;
    /**
     * The most recent MediaPlayer the screen created, set by the create listener. playing() reads
     * only this one.
     */
    private MediaPlayer player;
    private FolderActivity activity;
    private RecyclerView recycler;

    @Before
    public void setUp() throws Exception {
        // The numbers 103 and 123 go into getVoiceChangeFile with the names. The icon test expects
        // them to show the monster and wolf drawables.
        monster = new File(RecordFileUtil.getVoiceChangeFile(103, "Monster"));
        wolf = new File(RecordFileUtil.getVoiceChangeFile(123, "Wolf"));
        // Removes voices left by earlier tests so the list holds exactly the two files saved here.
        for (File old : RecordFileUtil.getVoiceChangeFileList()) {
            old.delete();
        }
        save(monster);
        save(wolf);
        // Every MediaPlayer created from here on is stored in player, including those made by row
        // clicks.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.image_audio_file).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Confirms the tap leads to FolderActivity before its intent is used to build the screen.
        assertEquals(FolderActivity.class.getName(), next.getComponent().getClassName());
        activity = Robolectric.buildActivity(FolderActivity.class, next).setup().get();
        recycler = activity.findViewById(R.id.recycler_folder);
    }

    /**
     * A saved file that the player knows to last DURATION.
     */
    private static void save(File file) throws Exception {
        // The shadow does not parse the content. The registered MediaInfo alone sets the length to
        // 3000 ms, with a preparation delay of 0.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(DURATION, 0));
    }

    @After
    public void tearDown() {
        ShadowMediaPlayer.setCreateListener(null);
    }

    /**
     * Searches only attached child views, so it returns null for a file whose row is off screen or
     * has been removed.
     */
    private View row(File file) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View row = recycler.getChildAt(i);
            TextView name = row.findViewById(R.id.text_folder_name);
            if (name.getText().toString().equals(file.getName())) {
                return row;
            }
        }
        return null;
    }

    private CheckBox check(File file) {
        return row(file).findViewById(R.id.check_folder_play);
    }

    /**
     * Returns the latest player's data source while it plays, and null once it has stopped or
     * finished.
     */
    private DataSource playing() {
        ShadowMediaPlayer shadow = Shadow.extract(player);
        return player.isPlaying() ? shadow.getDataSource() : null;
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void listsEachSavedFileWithItsEffectsIcon() {
        assertEquals(2, recycler.getAdapter().getItemCount());
        ImageView monsterIcon = row(monster).findViewById(R.id.image_folder_icon);
        ImageView wolfIcon = row(wolf).findViewById(R.id.image_folder_icon);
        assertEquals(R.drawable.suv_monster, shadowOf(monsterIcon.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.suv_wolf, shadowOf(wolfIcon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void playsOneFileAtATimeAndUnchecksWhenPlaybackEnds() {
        check(monster).performClick();
        // The 10 ms idle lets the click's posted work run before the test checks what plays.
        idle(10);
        assertEquals(DataSource.toDataSource(monster.getAbsolutePath()), playing());

        // Checking wolf while monster plays must uncheck monster and switch playback to wolf.
        check(wolf).performClick();
        idle(10);
        assertFalse(check(monster).isChecked());
        assertTrue(check(wolf).isChecked());
        assertEquals(DataSource.toDataSource(wolf.getAbsolutePath()), playing());

        // After DURATION the completion must uncheck wolf and leave nothing playing.
        idle(DURATION);
        assertFalse(check(wolf).isChecked());
        assertNull(playing());
    }

    @Test
    public void uncheckingStopsPlayback() {
        check(monster).performClick();
        idle(10);
        // A second click on the same box unchecks it and must stop playback.
        check(monster).performClick();
        idle(10);
        assertFalse(check(monster).isChecked());
        assertNull(playing());
    }

    @Test
    public void moreDeletesOnOkAndKeepsOnCancel() {
        row(monster).findViewById(R.id.image_folder_more).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancel must leave the file on disk and both rows in the list.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertTrue(monster.exists());
        assertEquals(2, recycler.getAdapter().getItemCount());

        row(monster).findViewById(R.id.image_folder_more).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A longer wait is given here before checking that only monster's file and row are gone
        // and that wolf remains.
        idle(1000);
        assertFalse(monster.exists());
        assertEquals(1, recycler.getAdapter().getItemCount());
        assertNull(row(monster));
        assertTrue(wolf.exists());
    }

    @Test
    public void aPlayingRowStaysCheckedAndPlayingWhenScrolledAwayAndBack() throws Exception {
        // Enough rows that the first one's holder is rebound to another row on the way down.
        for (int i = 0; i < 20; i++) {
            // Twenty more files make 22 in all. A fresh FolderActivity, built without the intent,
            // lists all of them.
            save(new File(RecordFileUtil.getVoiceChangeFile(100 + i, "Row" + i)));
        }
        activity = Robolectric.buildActivity(FolderActivity.class).setup().get();
        recycler = activity.findViewById(R.id.recycler_folder);
        View first = recycler.findViewHolderForAdapterPosition(0).itemView;
        TextView name = first.findViewById(R.id.text_folder_name);
        // Row order is not assumed. The file is rebuilt from the name shown in the first row, in
        // the same folder as monster.
        File file = new File(monster.getParentFile(), name.getText().toString());
        first.findViewById(R.id.check_folder_play).performClick();
        idle(10);

        // Scrolling to the last row and back moves the first row's holder away and binds a holder
        // for position 0 again. That rebound row must still be checked, with the same file
        // playing.
        recycler.scrollToPosition(recycler.getAdapter().getItemCount() - 1);
        idle(10);
        recycler.scrollToPosition(0);
        idle(10);
        CheckBox check = recycler.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.check_folder_play);
        assertTrue(check.isChecked());
        assertEquals(DataSource.toDataSource(file.getAbsolutePath()), playing());
    }
}
